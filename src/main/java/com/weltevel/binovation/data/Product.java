/*
 * Models one product row, linked to bins through BinProduct and to a category by CategoryID.
 */
package com.weltevel.binovation.data;

import com.google.gson.annotations.SerializedName;

public class Product {
    @SerializedName("ProductID")
    public Long     _id;
    public long     CategoryID; // references Category
    /**
     * The JSON key Name is stored as ProductName, the column the product search matches.
     */
    @SerializedName("Name")
    public String   ProductName;
    
    public String   Instructions;
    public String   EducationalComment;
    public String   ProductImage; 

    public String   SearchTags;
    public String   DateModified;
}
