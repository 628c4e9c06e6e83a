/*
 * No fields at all; its only information is its type.
 */
package com.weltevel.binovation.events;

public class CouncilsFound
{
}
