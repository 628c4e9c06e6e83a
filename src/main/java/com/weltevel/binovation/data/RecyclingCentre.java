/*
 * Holds one recycling centre's details for a council, including its address, coordinates and a
 * SortOrder value.
 */
package com.weltevel.binovation.data;

public class RecyclingCentre {
    public Long     _id;
    public long  CouncilID;

    public String  CentreName;
    
    public String  Description;
    public String  OpeningHours;

    public String  Address1; 
    public String  Address2;
    public String  Town; 
    public String  County; 
    public String  Postcode; 
    /**
     * Boxed, so a missing coordinate stays null rather than becoming 0.
     */
    public Double  Latitude;
    public Double  Longitude;

    public String  Telephone;
    
    public String  DateModified;

    public int  SortOrder;
}
