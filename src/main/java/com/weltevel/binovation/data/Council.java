/*
 * Models a council and its settings, can be parcelled to pass between components, and loads
 * related rows from the local database on demand. Only _id, CouncilName, Logo, HasAddressData,
 * AppMenu and CaptchaToken travel through a Parcel, so every other field comes back null or zero.
 * The getters query Cupboard by CouncilID through ContentProvider's readable compartment, so the
 * provider's helper must already exist.
 */
package com.weltevel.binovation.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

import nl.qbusict.cupboard.QueryResultIterable;

public class Council implements Parcelable {

    @SerializedName("CouncilID")
    public Long    _id;
    public String  CouncilName;
    public String  CollectionSchedule;
    public String  ContactName;
    public String  Address1;
    public String  Address2;
    public String  Town;
    public String  County;
    public String  Country;
    public String  Postcode;
    public String  Phone;
    public String  Email;
    public String  Website;
    public String  OnlineBinOrderUrl;
    public String  RecyclingBookingURL;
    public String  Logo;
    public String  DateModified;
    public String  PolygonJSON;
    public int     DeletedFlag;
    public String  AppMenu;
    public String  BinCollectionDayURL;
    public String  CaptchaToken;
    public int     HasAddressData;

    public int    Active;
    public int    HideContactCouncil;
    public int    HideRecyclingLocations;
    public int    EnableChangeResidencyType;
    public int          AllowDrawEntries;
    public String GDPRDisclaimer;

    /**
     * Transient fields are skipped by Gson's default setup and are not written to the Parcel. The
     * getters below load rows fresh and do not fill these fields.
     */
    public transient LinkedTreeMap<String, String> ContactSettings;
    public transient ContactBinovation[]     ContactBinovationOptions;
    public transient RecyclingCentre[]       RecyclingCentres;
    public transient ReportClassification[]  ReportClassifications;
    public transient GameStatus[]         GameStatus;



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the type, so a null _id survives the trip. The write order here must
        // match the read order in the private constructor exactly.
        dest.writeValue(this._id);
        dest.writeString(this.CouncilName);
        dest.writeString(this.Logo);
        dest.writeInt(this.HasAddressData);
        dest.writeString(this.AppMenu);
        dest.writeString(this.CaptchaToken);
    }

    public Council() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; any mismatch shifts every later
     * value.
     */
    private Council(Parcel in) {
        this._id =  (Long) in.readValue(Long.class.getClassLoader());
        this.CouncilName = in.readString();
        this.Logo = in.readString();
        this.HasAddressData = in.readInt();
        this.AppMenu = in.readString();
        this.CaptchaToken = in.readString();
    }



    /**
     * Parcelable requires this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static Parcelable.Creator<Council> CREATOR = new Parcelable.Creator<Council>() {
        @Override
        public Council createFromParcel(Parcel source) {
            return new Council(source);
        }

        @Override
        public Council[] newArray(int size) {
            return new Council[size];
        }
    };


    /**
     * Collects every ReportClassification whose CouncilID equals this _id, which is passed as a
     * string argument; returns an empty array when none match.
     */
    public ReportClassification[] getReportClassifications() {
        QueryResultIterable<ReportClassification> result =  ContentProvider.getReadableCompartment()
                .query(ReportClassification.class)
                .withSelection("CouncilID = ?", _id+"")
                .query();
        ArrayList<ReportClassification> list = new ArrayList<>();

        for(ReportClassification item : result ) {
            list.add(item);
        }



        return list.toArray(new ReportClassification[list.size()]);
    }

    /**
     * Same CouncilID lookup as above, for contact options.
     */
    public ContactBinovation[] getContactBinovationOptions() {
        QueryResultIterable<ContactBinovation> result =  ContentProvider.getReadableCompartment()
                .query(ContactBinovation.class)
                .withSelection("CouncilID = ?", _id+"")
                .query();
        ArrayList<ContactBinovation> list = new ArrayList<>();

        for(ContactBinovation item : result ) {
            list.add(item);
        }

        return list.toArray(new ContactBinovation[list.size()]);
    }

    /**
     * Same CouncilID lookup again, but returns the list itself rather than an array.
     */
    public ArrayList<GameStatus> getGameStatus() {
        QueryResultIterable<GameStatus> result =  ContentProvider.getReadableCompartment()
                .query(GameStatus.class)
                .withSelection("CouncilID = ?", _id+"")
                .query();
        ArrayList<GameStatus> list = new ArrayList<>();

        for(GameStatus item : result ) {
            list.add(item);
        }

        return list;
    }

    /**
     * Null and empty strings both count as absent here.
     */
    public boolean hasCouncilSchedule() {
        return !TextUtils.isEmpty(this.CollectionSchedule);
    }
    public boolean hasBinCollectionDayUrl() {
        return !TextUtils.isEmpty(this.BinCollectionDayURL);
    }
}
