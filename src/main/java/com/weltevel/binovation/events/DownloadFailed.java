/*
 * Holds nothing; only the type tells receivers what happened.
 */
package com.weltevel.binovation.events;

public class DownloadFailed {
}
