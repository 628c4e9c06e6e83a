/*
 * Holds one labelled contact option row belonging to a council.
 */
package com.weltevel.binovation.data;

public class ContactBinovation  {
    public Long _id;
    public long CouncilID;
    public String Label;
    public int Active;
}
