/*
 * Empty class holding no data; only its type carries meaning.
 */
package com.weltevel.binovation.events;

public class TipsUpdated {
}
