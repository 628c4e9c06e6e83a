/*
 * Stateless empty class; its type is the only information.
 */
package com.weltevel.binovation.events;

public class ProductsUpdated {
}
