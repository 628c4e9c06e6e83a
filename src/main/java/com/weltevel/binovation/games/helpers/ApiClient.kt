package com.weltevel.binovation.games.helpers

import android.os.Handler
import android.os.Looper

import com.weltevel.binovation.Constants

import okhttp3.Credentials
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit 2 client for ApiInterface: Gson converter, base URL Constants.API_URL, and
 * the same Basic credentials and Accept header that BinovationClient sends.
 */
object ApiClient {

    private var retrofit: Retrofit? = null

    fun client(): Retrofit {
        if (retrofit == null) {
            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .header("Authorization", Credentials.basic(Constants.API_USERNAME, Constants.API_PASSWORD))
                            .header("Accept", "application/json")
                            .build()
                    )
                }
                .build()

            retrofit = Retrofit.Builder()
                .baseUrl(Constants.API_URL)
                .client(okHttpClient)
                // Callbacks touch views, so they run on the main thread, as Retrofit does on a device.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit!!
    }
}
