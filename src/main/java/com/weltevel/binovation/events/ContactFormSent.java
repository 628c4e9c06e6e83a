/*
 * No fields or methods; receivers can only tell it by type.
 */
package com.weltevel.binovation.events;

public class ContactFormSent {
}
