/*
 * Public fields shared by content items; subclasses such as Tip add their own row id.
 */
package com.weltevel.binovation.data;

public abstract class Story
{
    public String DatePublished;

    public String DateModified;

    public String Title;

    public String Text;

    public int DisplayOrder;

    public String LeadImage;

    public long CouncilID;

    public int Active;

    public String VideoUrl;

    public String VideoImageUrl;
}
