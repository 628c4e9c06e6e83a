/*
 * Plain data holder for a report classification row with council id and priority.
 */
package com.weltevel.binovation.data;

public class ReportClassification
{
    public long EnviReportClassificationID;

    public long ReportClassificationID;

    public Long _id;

    public long CouncilID;

    public String Name;

    public long Priority;
}
