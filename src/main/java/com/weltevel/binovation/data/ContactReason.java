/*
 * Holds one contact reason row, with key and name, scoped by CouncilID.
 */
package com.weltevel.binovation.data;

public class ContactReason {
    public Long    _id;
    public long  CouncilID;
    public String  ReasonKey;
    public String  ReasonName;
}
