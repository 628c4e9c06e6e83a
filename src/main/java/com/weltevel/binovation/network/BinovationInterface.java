/*
 * Declares the Retrofit endpoints of the Binovation API, each returning the Response envelope of
 * its matching request class. The GET methods read councils, bins, products, notices, tips, news,
 * categories and addresses. The four POST methods send form-encoded device registration, draw
 * entry, contact and report data. Calls are synchronous and are made from each request's doRequest
 * on a RoboSpice worker.
 */
package com.weltevel.binovation.network;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface BinovationInterface {
    @GET("/Council/Summary")
    CouncilSummary.Response councilSummary(@Query("includeInactive") int showAllCouncils);

    @GET("/Council/")
    CouncilList.Response councils();

    @GET("/Bin/")
    BinList.Response bins(@Query("CouncilID") long councilId, @Query("changedSince") String changedSince);

    @GET("/Product/")
    ProductList.Response products(@Query("CouncilID") long councilId, @Query("changedSince") String changedSince);

    @GET("/Notice/")
    NoticeList.Response notices(@Query("CouncilID") long councilId, @Query("changedSince") String changedSince);

    @GET("/Tip/")
    TipList.Response tips(@Query("CouncilID") long councilId, @Query("changedSince") String changedSince);

    @GET("/News/")
    NewsList.Response news(@Query("CouncilID") long councilId, @Query("changedSince") String changedSince);

    @GET("/Category/")
    CategoryList.Response categories(@Query("CategoryID") long categoryId, @Query("changedSince") String changedSince);

    /**
     * {id} is replaced by the id's decimal text, so id 42 requests /Council/42.
     */
    @GET("/Council/{id}")
    Council.Response council(@Path("id") long id);

    @GET("/CollectionAddress/{id}")
    Address.Response address(@Path("id") long id);

    @GET("/CollectionAddress/Search")
    AddressSearch.Response addressSearch(@Query("Postcode") String postcode, @Query("Number") String number, @Query("CouncilID") long councilId);

    @FormUrlEncoded
    @POST("/Device/")
    DeviceSend.Response sendDevice(@Field("ApiVersion") String api, @Field("CouncilID") long CouncilID,
                                   @Field("DeviceType") String deviceType, @Field("DeviceIdentifier") String device,
                                   @Field("FCMDeviceIdentifier") String fcmDeviceRegistrationID,
                                   @Field("CollectionRouteID") long CollectionRouteID, @Field("DateModified") String DateModified);

    @FormUrlEncoded
    @POST("/DrawEntry/")
    EnterDrawSend.Response sendEnterDrawForm(@Field("CouncilID") long CouncilID, @Field("Name") String name,
                                             @Field("Email") String email, @Field("Phone") String phone);

    @FormUrlEncoded
    @POST("/ContactForm/")
    ContactSend.Response sendContactForm(@Field("CouncilID") long CouncilID, @Field("Name") String name,
                                         @Field("Email") String email, @Field("Phone") String phone,
                                         @Field("Comments") String comments, @Field("Reason") String reason,
                                         @Field("ContactBinovationReason") String contactBinovationReason, @Field("ContactType") String contactFormType);

    /**
     * Image travels as a String form field like the others, so any image data must already be
     * encoded as text.
     */
    @FormUrlEncoded
    @POST("/EnviReport/")
    ReportSend.Response sendReportForm(@Field("CouncilID") long CouncilID, @Field("Location") String location,
                                       @Field("ReportedByEmail") String email, @Field("Note") String notes,
                                       @Field("Classification") String reason, @Field("Image") String image,
                                       @Field("ReportedByRef") String deviceID);
}
