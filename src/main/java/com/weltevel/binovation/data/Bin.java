/*
 * Models one bin type of a council and turns it into UI assets and related database rows. Drawable
 * names and text colours come from the Colour and Type strings. Product and category ids are read
 * on demand through ContentProvider.read() from the BinProduct link table, so the provider must
 * have created its helper first. Residency filtering compares a caller's type with this bin's
 * ResidencyType.
 */
package com.weltevel.binovation.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Bin {
    public static final String RESIDENCY_TYPE_HOUSE = "House";
    public static final String RESIDENCY_TYPE_APARTMENT = "Apartment";
    public static final String RESIDENCY_TYPE_BOTH = "Both";

    @SerializedName("BinID")
    public Long         _id;
    public Long         CouncilID;          // references Council
    public int          CanReceiveReminder;
    public String       Colour;
    public String       Image;
    public String       Name;
    public String       ResidencyType;
    public String       Type;
    public String DateModified;
    /**
     * The JSON key Order is stored under the field name SortOrder.
     */
    @SerializedName("Order")
    public int SortOrder;

    /**
     * Transient, so Gson's default setup skips it; getProductIdsForBin reads the stored links from
     * BinProduct instead.
     */
    public transient Long[]  ProductIDs;

    /**
     * Builds a drawable resource name from colour and type. Colour is lower-cased with spaces
     * turned into underscores, so Colour "Dark Green" with Type "Wheelie Bin" gives
     * dark_green_wheelie_bin. Types that return early ignore the colour. A null Colour or Type
     * throws.
     */
    public String getBinDrawableName() {
        String colour = Colour.toLowerCase(Locale.ENGLISH).replaceAll(" ", "_");
        String type;
        if (Type.equals("Wheelie Bin")) {
            type = "wheelie_bin";
        } else if (Type.equals("Euro Bin")) {
            type = "euro_bin";
        } else if (Type.equals("Food Caddy")) {
            return "food_caddy";
        } else if (Type.equals("Special Items")) {
            return "special_items_box";
        } else if (Type.equals("Box")) {
            type = "kirby_box";
        } else if (Type.equals("Recycling Centre")) {
            return "recycling_centre";
        } else if (Type.equals("Large Food Caddy")) {
            // Only dark_green keeps its prefix, giving dark_green_large_food_caddy; every other
            // colour shares the plain name.
            if (colour.equals("dark_green")) {
                return colour + "_large_food_caddy";
            } else {
                return "large_food_caddy";
            }
        } else if (Type.equals("Triple Stacker")) {
            return "triple_stacker";
        } else if (Type.equals("Glass Recycling")) {
            return "glass_recycling";
        } else if (Type.equals("Ten Stacker")) {
            return "ten_stacker";
        } else {
            // Any unlisted type, e.g. "Sack" with colour Red, ends as red_sack; lower-casing here
            // uses the default locale.
            type = Type.toLowerCase().replaceAll(" ", "_");
        }

        return colour + "_" + type;
    }

    /**
     * Returns the ProductID values linked to this bin in BinProduct as strings, in cursor order;
     * returns an empty array when there are none.
     */
    public String[] getProductIdsForBin() {

        SQLiteDatabase db = ContentProvider.read();
        Cursor mCursor = db.rawQuery("SELECT ProductID FROM BinProduct WHERE BinID = ?", new String[]{String.valueOf(_id)});
        // The array is sized from the row count, so each row fills exactly one slot.
        String[] products = new String[mCursor.getCount()];
        int index = 0;

        while(mCursor.moveToNext()) {
            products[index] = mCursor.getString(mCursor.getColumnIndex("ProductID"));
            index++;
        }
        mCursor.close();
        return products;
    }

    /**
     * Returns each distinct category id that has at least one product linked to this bin, found by
     * joining Category, Product and BinProduct.
     */
    public String[] getCategoryIdsForBin() {
        SQLiteDatabase db = ContentProvider.read();
        Cursor mCursor = db.rawQuery("" +
                "SELECT DISTINCT Category._id FROM Category " +
                "INNER JOIN Product ON Product.CategoryID = Category._id " +
                "INNER JOIN BinProduct ON BinProduct.ProductID = Product._id " +
                "WHERE BinProduct.BinID = ?", new String[]{String.valueOf(_id)});
        String[] categories = new String[mCursor.getCount()];
        int index = 0;

        // The count check only guards the loop; an empty result still returns a zero-length array.
        if (mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {
                categories[index] = mCursor.getString(mCursor.getColumnIndex("_id"));
                index++;
            }
        }
        mCursor.close();
        return categories;
    }


    /**
     * Maps the trimmed colour name to a fixed ARGB int for text; unknown names fall back to black.
     */
    public int getBinTextColour() {
        // Writes the trimmed value back into the field, so calling this changes this object's
        // Colour.
        Colour = Colour.trim();
        if (Colour.equals("Black")) {
            return Color.parseColor("#000000");
        } else if (Colour.equals("Blue")) {
            return Color.parseColor("#4166A1");
        } else if (Colour.equals("Brown") || Type.equals("Food Caddy")) {
            return Color.parseColor("#6C604B");
        } else if (Colour.equals("Green")) {
            return Color.parseColor("#7D965A");
        } else if (Colour.equals("Red")) {
            return Color.parseColor("#B95250");
        } else if (Colour.equals("Pink")) {
            return Color.parseColor("#DB52D7");
        } else if (Colour.equals("Purple")) {
            return Color.parseColor("#8550A0");
        } else if (Colour.equals("Silver")) {
            return Color.parseColor("#A5A5A5");
        } else if (Colour.equals("Grey")) {
            return Color.parseColor("#A5A5A5");
        } else if (Colour.equals("Orange")) {
            return Color.parseColor("#e59854");
        } else if (Colour.equals("Brown Grey")) {
            return Color.parseColor("#554526");
        } else if (Colour.equals("Dark Green")) {
            return Color.parseColor("#40a491");
        } else {
            return Color.parseColor("#000000");
        }
    }

    /**
     * True when this bin has no residency type or is marked Both. Otherwise only an exact,
     * case-sensitive match passes, so House against Apartment is false, and a null argument throws
     * in that branch.
     */
    public Boolean isAvailableForSelectedResidencyType(String residencyType) {
        if (TextUtils.isEmpty(this.ResidencyType) || this.ResidencyType.equals(Bin.RESIDENCY_TYPE_BOTH) ) {
            return true;
        }
        else {
            return residencyType.equals(this.ResidencyType);
        }

    }
}
