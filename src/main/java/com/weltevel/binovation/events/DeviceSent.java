/*
 * Has no state; receivers recognise it only by class.
 */
package com.weltevel.binovation.events;

public class DeviceSent {
}
