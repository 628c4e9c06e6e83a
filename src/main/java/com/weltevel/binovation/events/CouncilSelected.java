/*
 * Event carrying a council id that is fixed at construction, plus a navigate flag that starts
 * false and is set afterwards.
 */
package com.weltevel.binovation.events;

public class CouncilSelected
{
    private long mCouncilId;

    private boolean mNavigateToMainActivity;

    public CouncilSelected( long councilId )
    {
        mCouncilId = councilId;
    }

    public long getCouncilId()
    {
        return mCouncilId;
    }

    public boolean isNavigateToMainActivity()
    {
        return mNavigateToMainActivity;
    }

    public void setNavigateToMainActivity( boolean navigateToMainActivity )
    {
        mNavigateToMainActivity = navigateToMainActivity;
    }
}
