/*
 * Shows an intro screen whose text is fetched from the API when the screen is created. The bundled
 * intro_text string is used instead when the request fails, the response status is not successful,
 * or the JSON is not in the expected shape. Tapping skip opens MainActivity and finishes this
 * screen, so Back does not return here.
 */
package com.weltevel.binovation.activities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.weltevel.binovation.R
import com.weltevel.binovation.games.helpers.ApiClient
import com.weltevel.binovation.games.helpers.ApiInterface
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IntroActivity : AppCompatActivity() {
    private val TAG = "Tag IntroActivity"

    var appIntroTxt: TextView? = null
    var skipIntro: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_intro)

        supportActionBar?.hide()

        appIntroTxt = findViewById(R.id.appIntroTxt)
        skipIntro = findViewById(R.id.skipIntro)

        // enqueue runs the request asynchronously, so the layout's own text shows until a callback
        // replaces it.
        getAppData()

        skipIntro?.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }


    // Method to get app data from API
    private fun getAppData() {

        val apiInterface = ApiClient.client().create(ApiInterface::class.java)
        apiInterface.getAppData().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        val parser = JsonParser()
                        // Expects a body like {"Data": {"intro_content": "..."}}. A non-object
                        // body, a missing Data or intro_content, or a JSON null value throws here
                        // or below, and the catch handles it.
                        val element = parser.parse(response.body()?.string()) as JsonObject
                        val data = element.getAsJsonObject("Data")
                        val introContent = data.get("intro_content")

                        appIntroTxt?.text = introContent.asString

                    } catch (e: Exception) {
                        e.printStackTrace()
                        appIntroTxt?.text = resources.getString(R.string.intro_text)
                    }
                } else {
                    // A non-2xx status gets the same bundled fallback as a parse error or a
                    // network failure.
                    appIntroTxt?.text = resources.getString(R.string.intro_text)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                appIntroTxt?.text = resources.getString(R.string.intro_text)
            }
        })
    }
}
