/*
 * Shows a splash layout for three seconds, then routes the user according to the CouncilID saved
 * in the app's private preferences.
 */
package com.weltevel.binovation.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.weltevel.binovation.R

class SplashScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        supportActionBar!!.hide()

        Handler().postDelayed({

            val sharedPreferences = getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE)

            // getLong defaults to 0, so a missing key and a stored 0 both count as no council
            // chosen and lead to the intro. Either branch finishes the splash, so Back never
            // returns to it.
            if (sharedPreferences.getLong("CouncilID", 0) == 0L) {
                startActivity(Intent(this, IntroActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this, ChooseCouncil::class.java))
                finish()
            }

        }, 3000)
    }
}
