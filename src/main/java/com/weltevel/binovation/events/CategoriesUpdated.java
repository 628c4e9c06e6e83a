/*
 * Holds no data; an instance signals purely through its class.
 */
package com.weltevel.binovation.events;

public class CategoriesUpdated {
}
