/*
 * Empty class with no fields; only its type carries any meaning.
 */
package com.weltevel.binovation.events;

public class BinsUpdated
{

}
