/*
 * No fields or methods; only the type signals anything.
 */
package com.weltevel.binovation.events;

public class ReportSent
{
}
