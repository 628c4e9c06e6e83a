/*
 * Empty marker with no members; only its type matters.
 */
package com.weltevel.binovation.events;

public class NewsUpdated {
}
