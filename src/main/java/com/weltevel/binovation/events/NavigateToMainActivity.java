/*
 * No data inside; the class itself is the whole message.
 */
package com.weltevel.binovation.events;

public class NavigateToMainActivity {
}
