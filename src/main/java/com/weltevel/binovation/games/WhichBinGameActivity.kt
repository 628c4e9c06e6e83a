/*
 * Runs a drag-and-drop sorting game: it fetches a council's bin set from the API, sets three bin
 * backgrounds from the returned colour names and adds one draggable product image per returned
 * item. Touch handling moves each product by changing its RelativeLayout margins, dims a bin while
 * the product's top-left corner is inside it, and on release compares the product's tag with that
 * bin's colour. A match removes the product and counts it; a mismatch puts it back at the margins
 * saved when it was created. When the count reaches the number of items, a dialog offers a second
 * round, which fetches again, or a restart of the activity.
 */
package com.weltevel.binovation.games

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.weltevel.binovation.R
import com.weltevel.binovation.activities.BinovationActivity
import com.weltevel.binovation.games.helpers.ApiClient
import com.weltevel.binovation.games.helpers.ApiInterface
import com.weltevel.binovation.games.model.whichbin.Bin
import com.weltevel.binovation.games.model.whichbin.Data
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import java.util.HashMap
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WhichBinGameActivity : BinovationActivity() {

    private lateinit var rootLayout: ViewGroup
    /**
     * Offset between the finger's raw screen position and the view's margins, captured on
     * ACTION_DOWN so that ACTION_MOVE keeps the same grab point; both are shared by every
     * product's listener.
     */
    private var _xDelta: Int = 0
    private var _yDelta: Int = 0
    // Original position of each product view as "left,top", used to put it back after a wrong drop
    private var hashMapMargin_Left_Top: HashMap<Int, String>? = null
    private lateinit var firstBinLayout: RelativeLayout
    private lateinit var secondBinLayout: RelativeLayout
    private lateinit var thirdBinLayout: RelativeLayout
    private lateinit var levelGame: TextView
    private lateinit var homeImage: ImageView
    /**
     * Data of the current round, set in onResponse and read by validateDrop and checkGameEnd for
     * bin colours and item count.
     */
    var responseRecieved: Data? = null
    var picasso: Picasso? = null
    /**
     * Keys are lowercase colour names; setBinImage looks them up with !!, so a name missing from
     * these keys throws there.
     */
    private lateinit var hashMapBinDrawable: HashMap<String, Int>
    /**
     * Counts correct drops in the current round; it goes back to 0 when the second round starts.
     */
    var productRemoveCount: Int? = 0
    /**
     * Stays 0 in the first round and becomes 1 in the second; it picks the dialog text and what
     * the Play button does.
     */
    var exitAppCount: Int? = 0
    private lateinit var winSound: MediaPlayer
    private lateinit var nextLevelSound: MediaPlayer
    private lateinit var wrongSound: MediaPlayer
    private lateinit var correctSound: MediaPlayer
    private val TAG = "Tag WhichBinGame"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whichbinactivity_new)
        supportActionBar!!.hide()
        rootLayout = findViewById<View>(R.id.view_root) as ViewGroup
        firstBinLayout = findViewById(R.id.relative)
        secondBinLayout = findViewById(R.id.relative1)
        thirdBinLayout = findViewById(R.id.relative2)
        levelGame = findViewById(R.id.tv_level)
        homeImage = findViewById(R.id.img_home)
        winSound = MediaPlayer.create(this, R.raw.level_completion)
        nextLevelSound = MediaPlayer.create(this, R.raw.next_level)
        wrongSound = MediaPlayer.create(this, R.raw.wrong)
        correctSound = MediaPlayer.create(this, R.raw.correct)

        // Product images are loaded through this Picasso, whose OkHttp client comes from
        // imageAuthenticator().
        picasso = Picasso.Builder(this)
            .downloader(OkHttp3Downloader(imageAuthenticator()))
            .build()
        hashMapBinDrawable = HashMap()
        hashMapBinDrawable["recyclecenter"] = R.drawable.recycling_centre
        hashMapBinDrawable["blue"] = R.drawable.blue_wheelie_bin
        hashMapBinDrawable["green"] = R.drawable.green_wheelie_bin
        hashMapBinDrawable["red"] = R.drawable.red_wheelie_bin
        hashMapBinDrawable["black"] = R.drawable.black_wheelie_bin
        hashMapBinDrawable["grey"] = R.drawable.grey_wheelie_bin
        hashMapBinDrawable["pink"] = R.drawable.pink_wheelie_bin
        hashMapBinDrawable["purple"] = R.drawable.purple_wheelie_bin
        hashMapBinDrawable["brown"] = R.drawable.brown_wheelie_bin
        hashMapBinDrawable["browngrey"] = R.drawable.brown_grey_wheelie_bin
        hashMapBinDrawable["greenbrown"] = R.drawable.green_brown_wheelie_bin

        hashMapBinDrawable["orange"] = R.drawable.orange_bag
        hashMapBinDrawable["darkgreen"] = R.drawable.dark_green_large_food_caddy

        hashMapBinDrawable["blueblack"] = R.drawable.blue_black
        hashMapBinDrawable["blueblackred"] = R.drawable.blue_black_red
        hashMapBinDrawable["browngreen"] = R.drawable.brown_green


        // The request is asynchronous, so the product views and bin backgrounds appear only once
        // the response arrives.
        getWhichBinApi()

        homeImage.setOnClickListener {
            onBackPressed()
        }
    }

    private fun getWhichBinApi() {
        val apiService = ApiClient.client().create(ApiInterface::class.java)

        val sharedPref = getSharedPreferences("com.weltevel.binovation.PREFERENCES", MODE_PRIVATE)

        val request = HashMap<String, String>()
        // CouncilID is stored as a Long; if the key is absent, "0" is sent.
        request["CouncilID"] = sharedPref.getLong("CouncilID", 0).toString()

        val whichBinGame = apiService.getWhichBinGame(request)
        whichBinGame.enqueue(object : Callback<Bin?> {
            override fun onResponse(call: Call<Bin?>, response: Response<Bin?>) {
                // Only status 200 starts a round; a 200 with no body leaves responseRecieved null,
                // and the !! on the next line then throws.
                if (response.code() == 200) {
                    responseRecieved = response.body()?.data
                    startGame(responseRecieved!!)
                } else {
                    Toast.makeText(this@WhichBinGameActivity, "Something went wrong", Toast.LENGTH_LONG)
                        .show()
                }
            }

            override fun onFailure(call: Call<Bin?>, t: Throwable) {
                println(t.printStackTrace())
                Toast.makeText(this@WhichBinGameActivity, "Something went wrong", Toast.LENGTH_LONG)
                    .show()
            }
        })

    }

    /**
     * Frees the four players created in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        winSound.release()
        nextLevelSound.release()
        wrongSound.release()
        correctSound.release()
    }

    /**
     * A new margin map is made before dynamicViews fills it, so in the second round, where ids
     * 1001 and up repeat, no old positions remain.
     */
    fun startGame(response: Data) {
        hashMapMargin_Left_Top = HashMap()

        dynamicViews(response)

        val binColor= response.binColor

        setBinImage(binColor)

    }

    /**
     * Places items by index: 0 and 1 on the top row, 2 in the middle, 3 and 4 on the bottom row.
     * Indices from 5 up get only the bottom-row top margin, a left margin of 0, no tag and the
     * placeholder icon.
     */
    fun dynamicViews(response: Data) {
        for (i in 0 until response.binData.size) {
            val p = ImageView(this)
            val layoutParams =
                RelativeLayout.LayoutParams(150, 150)
            p.setImageResource(R.drawable.ic_calendar)
            // The id starts at 1001 and is the key under which the start position is saved and
            // later restored.
            p.id = i + 1001

            if(i <= 1) {
                if(i == 0){
                    layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.bin_product_one_margin_left)

                    // The tag is lowercased because validateDrop compares it with the lowercased
                    // bin colour.
                    p.tag=response.binData[i].bincolor.lowercase(Locale.ROOT)
                    picasso!!.load(this.getString(R.string.bin_image_games_url) + response.binData[i].imageUrl).into(p)

                }

                if(i == 1){
                    layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.bin_product_third_margin_left)

                    p.tag=response.binData[i].bincolor.lowercase(Locale.ROOT)
                    picasso!!.load(this.getString(R.string.bin_image_games_url) + response.binData[i].imageUrl).into(p)

                }



                layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.bin_product_one_margin_top)

                p.layoutParams = layoutParams

            }

            if(i == 2){
                layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.bin_product_two_margin_left)

                layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.bin_product_two_margin_top)

                p.layoutParams = layoutParams

                p.tag=response.binData[i].bincolor.lowercase(Locale.ROOT)

                Log.d(TAG,"i" + i + "=>" + p.tag)

                picasso!!.load(this.getString(R.string.bin_image_games_url) + response.binData[i].imageUrl).into(p)

            }

            if(i >= 3) {
                if(i == 3){
                    layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.bin_product_one_margin_left)

                    p.tag=response.binData[i].bincolor.lowercase(Locale.ROOT)
                    picasso!!.load(this.getString(R.string.bin_image_games_url) + response.binData[i].imageUrl).into(p)

                }

                if(i == 4){
                    layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.bin_product_third_margin_left)

                    p.tag=response.binData[i].bincolor.lowercase(Locale.ROOT)
                    picasso!!.load(this.getString(R.string.bin_image_games_url) + response.binData[i].imageUrl).into(p)

                }



                layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.bin_product_third_margin_top)

                p.layoutParams = layoutParams

            }

            // Saved as "left,top", e.g. "120,300"; resetView splits on the comma to restore both
            // margins.
            val value = "${layoutParams.leftMargin},${layoutParams.topMargin}"
            hashMapMargin_Left_Top?.set(p.id, value)

            rootLayout.addView(p)
            p.setOnTouchListener(ChoiceTouchListener())
        }
    }

    /**
     * binColor needs at least three entries; entry 0, 1 and 2 map to the first, second and third
     * layout, in the same order validateDrop checks them.
     */
    private fun setBinImage(binColor: List<String>) {

        firstBinLayout.setBackgroundResource(hashMapBinDrawable[binColor[0].lowercase(Locale.ROOT)]!!)
        secondBinLayout.setBackgroundResource(hashMapBinDrawable[binColor[1].lowercase(Locale.ROOT)]!!)
        thirdBinLayout.setBackgroundResource(hashMapBinDrawable[binColor[2].lowercase(Locale.ROOT)]!!)

    }

    private inner class ChoiceTouchListener : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // Raw coordinates are relative to the screen, so they stay steady while the view under
            // the finger moves.
            val X = event.rawX.toInt()
            val Y = event.rawY.toInt()
            // Runs on every touch event, before the action is handled, so bin highlighting follows
            // the drag.
            validateAlpha(view)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    println("ACTION_DOWN")
                    val lParams =
                        view.layoutParams as RelativeLayout.LayoutParams
                    // Example: finger at rawX 400 on a view with leftMargin 150 gives a delta of
                    // 250; moving to 450 then sets leftMargin 200.
                    _xDelta = X - lParams.leftMargin
                    _yDelta = Y - lParams.topMargin
                }
                MotionEvent.ACTION_UP -> {
                    println("ACTION_UP")

                    println("view id:${view.id}")
                    println("tag:${view.tag}")

                    validateDrop(view)

                }
                MotionEvent.ACTION_POINTER_DOWN -> println("ACTION_POINTER_DOWN")
                MotionEvent.ACTION_POINTER_UP -> println("ACTION_POINTER_UP")
                MotionEvent.ACTION_MOVE -> {
                    println("ACTION_MOVE")
                    val layoutParams =
                        view.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.leftMargin = X - _xDelta
                    layoutParams.topMargin = Y - _yDelta
                    layoutParams.rightMargin = -250
                    layoutParams.bottomMargin = -250
                    view.layoutParams = layoutParams
                }
            }
            rootLayout.invalidate()
            // Returning true consumes the gesture, so the MOVE and UP events keep arriving for
            // this view.
            return true
        }
    }

    /**
     * With exitAppCount at 1 it shows the final message and win sound; otherwise it shows the
     * level 1 message, the next-level button and its sound.
     */
    private fun showLevelCompleteAlert() {
        val dialog = AlertDialog.Builder(this).create()

        val dialogView = layoutInflater.inflate(R.layout.dialog_game, null)
        val tv_exit = dialogView.findViewById<TextView>(R.id.tv_exit)
        val img_congrats = dialogView.findViewById<ImageView>(R.id.img_congrats)
        val tv_play = dialogView.findViewById<TextView>(R.id.tv_play)
        val tv_next_level = dialogView.findViewById<TextView>(R.id.tv_next_level)
        val tv_game_result = dialogView.findViewById<TextView>(R.id.tv_game_result)

        if (exitAppCount!! == 1) {
            tv_play.visibility = View.VISIBLE
            tv_play.text = "Play Again"
            tv_next_level.visibility = View.GONE
            tv_game_result.text = "You are a recycling hero."
            winSound.start()
        } else {
            tv_play.visibility = View.VISIBLE
            tv_play.text = "Lets Play"
            tv_next_level.visibility = View.VISIBLE
            tv_game_result.text = "You have conquered level 1"
            nextLevelSound.start()
        }



        Glide.with(this)
            .asGif()
            .load(R.raw.congratulations)
            .into(img_congrats!!)

        // Level label and home button are hidden under the dialog; reloadNextGame shows them
        // again.
        levelGame.visibility = View.GONE
        homeImage.visibility = View.GONE

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        // Not cancelable and no outside-touch dismissal, so the player can only leave through Exit
        // or Play.
        dialog.setCancelable(false)
        dialog.setView(dialogView)

        tv_exit.setOnClickListener {
            dialog.dismiss()
            nextLevelSound.stop()
            this@WhichBinGameActivity.finish()
        }
        // In the first round Play moves to round two in place; in the second it starts a new
        // instance, whose counters begin at 0, and closes this one.
        tv_play.setOnClickListener {
            if (exitAppCount == 0) {
                exitAppCount = exitAppCount!! + 1
                productRemoveCount = 0
                nextLevelSound.stop()
                reloadNextGame()
                dialog.dismiss()
            } else {
                startActivity(
                    Intent(
                        this@WhichBinGameActivity,
                        WhichBinGameActivity::class.java
                    )
                )
                finish()
            }
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Round two reuses the same request and CouncilID; startGame then lays out the new items.
     */
    private fun reloadNextGame() {
        levelGame.visibility = View.VISIBLE
        homeImage.visibility = View.VISIBLE
        levelGame.text = "LEVEL 2"
        getWhichBinApi()
    }

    /**
     * Tests the product's top-left corner (x, y) against each bin's bounds, both in parent
     * coordinates, and dims only the first bin that contains it. Moving straight from one bin into
     * another leaves the first dimmed until the product leaves all bins or a drop resets it.
     */
    fun validateAlpha(view: View) {
        if (getRect(firstBinLayout).contains(view.x.toInt(), view.y.toInt())) {
            firstBinLayout.alpha = 0.3f
        } else if (getRect(secondBinLayout).contains(view.x.toInt(), view.y.toInt())) {
            secondBinLayout.alpha = 0.3f
        } else if (getRect(thirdBinLayout).contains(view.x.toInt(), view.y.toInt())) {
            thirdBinLayout.alpha = 0.3f
        } else {
            firstBinLayout.alpha = 1f
            secondBinLayout.alpha = 1f
            thirdBinLayout.alpha = 1f
        }
    }

    /**
     * Built from layout bounds, so any translation on the bin is ignored.
     */
    fun getRect(view: View): Rect {
        return Rect(view.left, view.top, view.right, view.bottom)
    }

    /**
     * Uses the same corner test and bin order as validateAlpha, so the first containing bin
     * decides. A product released outside every bin stays where it was dropped, with no sound and
     * no count.
     */
    fun validateDrop(view: View) {
        if (getRect(firstBinLayout).contains(view.x.toInt(), view.y.toInt())) {

            if (view.tag == responseRecieved!!.binColor[0].lowercase(Locale.ROOT)) {
                println("ACTION_POINTER_UP: IN blue")
                removeView(view, firstBinLayout)
            } else {

                resetView(view, firstBinLayout)

            }

        } else if (getRect(secondBinLayout).contains(view.x.toInt(), view.y.toInt())) {
            if (view.tag == responseRecieved!!.binColor[1].lowercase(Locale.ROOT)) {
                println("ACTION_POINTER_UP: IN green")
                removeView(view, secondBinLayout)
            } else {
                resetView(view, secondBinLayout)
            }
        } else if (getRect(thirdBinLayout).contains(view.x.toInt(), view.y.toInt())) {
            if (view.tag == responseRecieved!!.binColor[2].lowercase(Locale.ROOT)) {
                println("ACTION_POINTER_UP: IN red")
                removeView(view, thirdBinLayout)
            } else {
                resetView(view, thirdBinLayout)
            }
        } else {
            println("ACTION_POINTER_UP: else")
        }
    }

    /**
     * Example: with 5 items, the fifth correct drop brings the count to 5, equal to binData.size,
     * and the dialog opens.
     */
    fun checkGameEnd(){
        productRemoveCount = productRemoveCount!! + 1
        if (productRemoveCount == responseRecieved!!.binData.size) {
            showLevelCompleteAlert()
        }
    }

    /**
     * Restores the margins saved in dynamicViews for this view's id and clears the bin's dimming.
     */
    fun resetView(view: View, binLayout: View){
        val params = view.layoutParams as RelativeLayout.LayoutParams
        params.leftMargin = hashMapMargin_Left_Top!![view.id]!!.split(",")[0].toInt()
        params.topMargin = hashMapMargin_Left_Top!![view.id]!!.split(",")[1].toInt()
        view.layoutParams = params
        binLayout.alpha = 1f
        wrongSound.start()
    }

    /**
     * The parent is cast to RelativeLayout because dynamicViews added the product to rootLayout;
     * the view is removed before checkGameEnd counts it.
     */
    fun removeView(view: View, binLayout: View){
        val parent = view.parent as RelativeLayout
        parent.removeView(view)
        binLayout.alpha = 1f
        correctSound.start()
        checkGameEnd()
    }
}
