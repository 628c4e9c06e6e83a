/*
 * Activity that fetches and lists notifications for the stored council and device. onCreate hides
 * the platform action bar and sets up a custom header. It then calls findViews, which prepares the
 * list and immediately starts the request. A successful, non-empty reply installs a
 * NotificationAdapter that calls back into this activity. Tapping a notification opens a dialog
 * with its details, and the link in that dialog opens InternalWebview. Empty results, a false
 * status, HTTP errors and failures are each reported with a toast.
 */
package com.weltevel.binovation.inbox

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weltevel.binovation.R
import com.weltevel.binovation.activities.BinovationActivity
import com.weltevel.binovation.activities.extras.InternalWebview
import com.weltevel.binovation.games.helpers.ApiClient
import com.weltevel.binovation.games.helpers.ApiInterface
import com.weltevel.binovation.inbox.model.Datum
import com.weltevel.binovation.inbox.model.NotificationData

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing NotificationItemSelected lets the adapter receive this activity and report taps
 * through onNotificationItemClicked.
 */
class NotificationInbox : BinovationActivity(), NotificationAdapter.NotificationItemSelected {
    private val TAG: String = "Tag NotificationInbox"

    private var backButton: ImageView? = null
    private var linearSearchView: LinearLayout? = null
    private var customActionbar: LinearLayout? = null

    private var title: TextView? = null
    private var homeButton: ImageView? = null
    private var notificationList: RecyclerView? = null
    private var notificationAdapter: NotificationAdapter? = null
    private var progressBar: ProgressBar? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_list)

        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }


        customActionBar()
        findViews()

    }

    fun findViews() {
        notificationList = findViewById(R.id.notificationList)
        progressBar = findViewById(R.id.loadingProgress)

        // A RecyclerView lays out nothing until it has a layout manager, so this is set before any
        // adapter arrives.
        notificationList?.layoutManager = LinearLayoutManager(this)

        // Calling findViews therefore starts a new network request every time.
        getNotificationList()

    }

    fun getNotificationList() {

        // The spinner stays visible until either callback hides it.
        progressBar?.visibility = View.VISIBLE

        // Each fetch builds a new service proxy from the shared client.
        val apiInterface: ApiInterface = ApiClient.client()
            .create(ApiInterface::class.java)
        val preferences: SharedPreferences = getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE)

        val params: MutableMap<String, String> = HashMap()

        // A missing council id falls back to 0L. A stored value of 12L is sent as "12".
        params["CouncilID"] = preferences.getLong("CouncilID", 0L).toString()
        // toString turns the nullable result into a non-null String for the map. The supplied
        // default is used when no id has been saved.
        params["device_id"] = preferences.getString("firebaseInstanceId", "").toString()

        // enqueue runs the request asynchronously. On Android, Retrofit delivers these callbacks
        // on the main thread, so they can touch views directly.
        apiInterface.getNotificationDetail(params).enqueue(object : Callback<NotificationData> {
            override fun onResponse(call: Call<NotificationData>, response: Response<NotificationData>) {
                progressBar?.visibility = View.GONE

                // isSuccessful covers only 2xx codes. The body()!! calls below throw if a 2xx
                // reply has no body.
                if (response.isSuccessful) {
                    // A false status shows the server's message and no list.
                    if (response.body()!!.status) {

                        // An empty list only shows a toast and leaves any existing adapter in
                        // place.
                        if (response.body()!!.data.size != 0) {
                            val listData = response.body()!!.data

                            setAdapter(listData)
                        } else {
                            Toast.makeText(this@NotificationInbox, "Sorry, No records available!", Toast.LENGTH_SHORT).show()
                        }

                    } else {
                        Toast.makeText(this@NotificationInbox, response.body()!!.message, Toast.LENGTH_SHORT).show()

                    }
                } else {
                    Toast.makeText(this@NotificationInbox, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }

            }

            // Reached on network errors or when the reply cannot be converted into
            // NotificationData.
            override fun onFailure(call: Call<NotificationData>, t: Throwable) {
                progressBar?.visibility = View.GONE

                Toast.makeText(this@NotificationInbox, t.localizedMessage, Toast.LENGTH_SHORT).show()

            }
        })


    }


    /**
     * Each call replaces the previous adapter rather than updating it.
     */
    fun setAdapter(listData: List<Datum>) {
        notificationAdapter = NotificationAdapter(listData, this)
        notificationList?.adapter = notificationAdapter


    }

    /**
     * Null fields of the item simply leave the matching text views blank. The dialog is created
     * before its view is set, so the listeners below can capture it and dismiss it.
     */
    private fun showNotificationDetail(item: Datum?) {
        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()

        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dailog_alert, null)

        val tv_Title = dialogView.findViewById<TextView>(R.id.tv_Title)
        val tv_Date = dialogView.findViewById<TextView>(R.id.tv_Date)
        val tv_Message = dialogView.findViewById<TextView>(R.id.tv_Message)
        val tv_url = dialogView.findViewById<TextView>(R.id.tv_url)
        val img_Close = dialogView.findViewById<ImageView>(R.id.img_Close)

        tv_Title.text = item?.title
        tv_Date.text = item?.dateTime
        tv_url.text = item?.notiUrl
        tv_Message.text = item?.notification
        img_Close.setOnClickListener { dialog.dismiss() }
        // The dialog is dismissed first, and then the item's URL is passed to InternalWebview
        // under "UrlToLoad", with "Web" as its title.
        tv_url.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(this, InternalWebview::class.java)
            intent.putExtra("UrlToLoad", item?.notiUrl)
            intent.putExtra("title", "Web")
            startActivity(intent)
        }

        // window is available once create() has run. A transparent background lets the custom
        // layout's own shape show instead of the default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Touching outside does not close the dialog. The close icon, the link or the back key
        // still can.
        dialog.setCanceledOnTouchOutside(false)

        dialog.setView(dialogView)

        dialog.show()
    }


    /**
     * Invoked by the adapter when a row is tapped.
     */
    override fun onNotificationItemClicked(notificationItem: Datum) {
        showNotificationDetail(notificationItem)
    }


    //custom Actionbar
    fun customActionBar() {
        // Binds the custom header views. title is the only one used with !!, so a layout without
        // it throws.
        backButton = findViewById(R.id.backButton)
        homeButton = findViewById(R.id.homeButton)
        title = findViewById(R.id.title)
        linearSearchView = findViewById(R.id.linearSearchView)
        customActionbar = findViewById(R.id.customActionbar)

        // The bin logo is hidden on this screen.
        findViewById<ImageView>(R.id.bin_logo).visibility = View.GONE

        backButton?.setOnClickListener {
            onBackPressed()
        }

        homeButton?.setOnClickListener {
            // The home button behaves exactly like back and simply leaves this activity.
            onBackPressed()
        }

        customActionbar?.visibility = View.VISIBLE
        backButton?.visibility = View.VISIBLE
        homeButton?.visibility = View.VISIBLE
        title!!.text = getString(R.string.notification)

        // The search row is hidden because this screen offers no search.
        linearSearchView?.visibility = View.GONE
    }
}
