/*
 * Declares the Retrofit endpoints used by the games and inbox screens, with paths relative to the
 * client's base URL. Form-encoded posts take a map whose entries each become one form field.
 * getQuizList and getAppData return the raw body for the caller to parse, while the other methods
 * convert the reply into typed models. Three methods target bingames/detail: two post a form and
 * one sends CouncilID as a query parameter.
 */
package com.weltevel.binovation.games.helpers

import com.weltevel.binovation.games.model.whichbin.Bin
import com.weltevel.binovation.inbox.model.NotificationData
import com.weltevel.binovation.model.PriorityArticleModel

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiInterface {

    /**
     * The map parameter is nullable, unlike in the other form posts.
     */
    @POST("games/search")
    @FormUrlEncoded
    fun getQuizList(@FieldMap params: Map<String, String>?): Call<ResponseBody>

    @GET("appdata/detail")
    fun getAppData():Call<ResponseBody>

    @POST("bingames/detail")
    @FormUrlEncoded
    fun getWhichBinGamePost(@FieldMap params: Map<String, String?>): Call<Bin>

    /**
     * Calls the same path as the POST methods but with GET, so CouncilID is appended to the URL
     * instead of sent as a form body.
     */
    @GET("bingames/detail")
    fun getWhichBinGameQuery(
            @Query("CouncilID") CouncilID: String
    ): Call<Bin>

    @POST("bingames/detail")
    @FormUrlEncoded
    fun getWhichBinGame(@FieldMap params: Map<String, String?>): Call<Bin>

    @FormUrlEncoded
    @POST("notification/detail")
    fun getNotificationDetail(@FieldMap params: Map<String, String>): Call<NotificationData>

    @FormUrlEncoded
    @POST("news/prioritydetail")
    fun getPriorityArticle(@FieldMap params: Map<String, String>): Call<PriorityArticleModel>

}
