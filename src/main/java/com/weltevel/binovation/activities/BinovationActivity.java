/*
 * Serves as the base activity for the app's screens. It ties a RoboSpice SpiceManager to
 * onStart/onStop and, on resume, decides whether to fetch the selected council's data again.
 * refreshData reads CouncilID and LastUpdatedTime from the shared preferences file, stamps a new
 * LastUpdatedTime, and queues requests for the council, news, tips, bins, categories, products,
 * notices and any saved collection address. The listeners get the application context. It also
 * caches the Council row read through the content provider, logs screen views to Firebase
 * Analytics with the council name as prefix, and offers helpers that update a single data type.
 */
package com.weltevel.binovation.activities;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.weltevel.binovation.Constants;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Council;
import com.weltevel.binovation.helpers.ResidencyTypeHelper;
import com.weltevel.binovation.network.Address;
import com.weltevel.binovation.network.BinList;
import com.weltevel.binovation.network.BinovationClient;
import com.weltevel.binovation.network.CategoryList;
import com.weltevel.binovation.network.NewsList;
import com.weltevel.binovation.network.NoticeList;
import com.weltevel.binovation.network.ProductList;
import com.weltevel.binovation.network.TipList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.SpiceManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.qbusict.cupboard.CupboardFactory;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public abstract class BinovationActivity extends AppCompatActivity {
	
	/**
	 * Static, so it holds the last pause of any subclass instance; it is null until the first
	 * pause after the process starts, so the first resume always refreshes.
	 */
	private static Date sPausedDate;

	/**
	 * The number of minutes between onResume events before we attempt to refresh data.
	 */
	private static final long MINUTES_BEFORE_DATA_REFRESH = 2;
	
	/**
	 * Cached council, we have one per activity.
	 */
	protected Council mCouncil;

	/**
	 * Hides the keyboard only when a focused view with a window token exists; otherwise it does
	 * nothing.
	 */
	public static void hideSoftKeyboard(Activity activity){
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if ( activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null )
			inputMethodManager.hideSoftInputFromWindow( activity.getCurrentFocus().getWindowToken(), 0 );
	}

	/**
	 * One manager per activity instance, started in onStart and asked to stop in onStop, so
	 * requests run only while the activity is started.
	 */
	private SpiceManager spiceManager = new SpiceManager(BinovationClient.class);

	@Override
	public void onStart(){
		spiceManager.start(this);
		super.onStart();
	}

	@Override
	public void onStop(){
		spiceManager.shouldStop();
		super.onStop();
	}

	protected SpiceManager getSpiceManager(){
		return spiceManager;
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Recorded here and compared against in the next onResume of any activity.
		sPausedDate = new Date();
	}

	@Override
	protected void onResume(){
		super.onResume();

		// Load any new data!
		boolean needsRefresh = false;

		// Has this version be installed since the last time we run the app?
		if ( !(this instanceof ChooseCouncil) ){
			if ( checkNewAppVersionDetected() ){
				// Remove 'LastUpdatedTime' to force a complete reload of all data.
				getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE).edit().remove("LastUpdatedTime").commit();
				needsRefresh = true;
			}
		}

		// Check that the last pause was at least the defined time ago, to avoid rapid calls.
		if ( needsRefresh || sPausedDate == null || (((new Date()).getTime()- sPausedDate.getTime()) / 60000) >= MINUTES_BEFORE_DATA_REFRESH )
			refreshData();
	}

	
	protected void refreshData(){
		
		// Fetch web data
		SharedPreferences prefs = getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
		long councilID = prefs.getLong( "CouncilID", 0 );
		
		// With no council chosen nothing is fetched and LastUpdatedTime stays unchanged.
		if ( councilID == 0 )
			return;

		long timeStamp = prefs.getLong("LastUpdatedTime", 0);
		String since = null;

		// A null since asks for full lists; otherwise the stamp is formatted with milliseconds and
		// a zone offset in the device's default time zone.
		if ( timeStamp > 0 )
			since = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSSZ" ).format( new Date( timeStamp ) );

		// Lastly store current time as the last updated time.
		SharedPreferences.Editor editor = prefs.edit();
		// The stamp is written before any request is queued, so it marks when requests were sent,
		// not when they finished.
		editor.putLong( "LastUpdatedTime", (new Date()).getTime() );
		editor.commit();

		// A full fetch never reads the cache; an incremental one may reuse a cached result under
		// the same key that is at most a minute old.
		long cacheTime = DurationInMillis.ALWAYS_EXPIRED;
		if ( timeStamp > 0)
			cacheTime = DurationInMillis.ONE_MINUTE;

		Context applicationContext = getApplicationContext();

		// The council request uses the fixed key "council", while each list below appends
		// councilID so every council caches under its own key.
		getSpiceManager().execute(
			new com.weltevel.binovation.network.Council.Request(councilID),
			"council", cacheTime,
			new com.weltevel.binovation.network.Council.Listener( applicationContext, null )
		);

		getSpiceManager().execute(
			new NewsList.Request(councilID, since),
			"news" + councilID, cacheTime,
			new NewsList.Listener( applicationContext )
		);

		getSpiceManager().execute(
			new TipList.Request(councilID, since),
			"tips" + councilID, cacheTime,
			new TipList.Listener( applicationContext )
		);

		getSpiceManager().execute(
			new BinList.Request(councilID, since),
			"bins" + councilID, cacheTime,
			new BinList.Listener( applicationContext )
		);

		getSpiceManager().execute(
			new CategoryList.Request(councilID, since),
			"categories" + councilID, cacheTime,
			new CategoryList.Listener( applicationContext )
		);

		getSpiceManager().execute(
			new ProductList.Request(councilID, since),
			"products" + councilID, cacheTime,
			new ProductList.Listener( applicationContext )
		);

		getSpiceManager().execute(
			new NoticeList.Request(councilID, since),
			"notices" + councilID, cacheTime,
			new NoticeList.Listener( applicationContext )
		);

		// Any saved addresses.
		long collectionAddressId = prefs.getLong("CollectionAddressID", 0);
		// Runs only when a collection address id has been saved; the response goes to
		// Address.SaveListener.
		if ( collectionAddressId > 0 ){
			getSpiceManager().execute(
				new Address.Request( collectionAddressId ),
				"address" + collectionAddressId, -1,
				new Address.SaveListener( applicationContext )
			);
		}

	}
	
	public Council getCouncil(){
		
		SharedPreferences prefs = getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
		return getCouncil( prefs.getLong("CouncilID", 0) );	
	}
	
	/**
	 * Reloads only when the id differs from the cached council's _id; an id of 0 clears the cache
	 * and returns null.
	 */
	public Council getCouncil( long councilID ){
		
		// No cached version for this council, so load it.
		if ( mCouncil == null || mCouncil._id != councilID ){

			if ( councilID == 0 )
				mCouncil = null;
			else
				mCouncil = CupboardFactory.cupboard().withContext(this).get( ContentUris.withAppendedId( ContentProvider.getUriForTable("Council"), councilID ), Council.class );
		}

		return mCouncil;
	}

	/**
	 * Makes the next getCouncil read the row from the provider again.
	 */
	public void resetCouncil(){
		mCouncil = null;
	}
	
	
	/*
		Analytics helpers
	 */
	private String trimTo100Chars(String text){
		// Keeps the first 100 characters: a 130-character name becomes its first 100.
		return text.length() > 100 ? text.substring(0, 100) : text;
	}
	
	public void sendAnalyticsView(String viewName){
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// getCouncil() refreshes mCouncil before it is read, so a view "News" logs as
		// "<CouncilName>/News", or just "News" with no council.
		viewName = (this.getCouncil() == null ? "" : mCouncil.CouncilName + "/") + viewName.trim();

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, trimTo100Chars(viewName));
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}
	
	public void launchCouncilPicker(){
		// Clears the stored residency type, opens ChooseCouncil with forceCouncilPicker set and
		// finishes this activity.
		ResidencyTypeHelper.clearCurrentSelectedResidencyType(this);
		Intent intent = new Intent( this, ChooseCouncil.class );
		intent.putExtra("forceCouncilPicker", true);
		startActivity( intent );
		finish();
	}

	protected void showError( String title, String message ){
		Toast.makeText(this, title + "\n\n" + message, Toast.LENGTH_LONG).show();
	}

	public void updateAppMenu( Long councilId, com.weltevel.binovation.network.Council.CouncilResult existingResult ){
		// Runs without a cache key, so the council is always fetched; the existing result is
		// handed to the listener.
		getSpiceManager().execute(
				new com.weltevel.binovation.network.Council.Request(councilId),
				new com.weltevel.binovation.network.Council.Listener( getApplicationContext(), existingResult )
		);
	}
	
	public void updateNewsData( boolean overwriteData ){
		
		SharedPreferences prefs = getSharedPreferences( "com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE );
		// Read before the council check; overwriteData then drops it so the whole news list is
		// requested.
		String since = this.getLastUpdatedDate();

		long councilID = prefs.getLong( "CouncilID", 0 );
		if ( councilID == 0 )
			return;

		if ( overwriteData )
			since = null;

		Context applicationContext = getApplicationContext();

		// The news key matches the one refreshData uses, so both share one cache entry.
		getSpiceManager().execute(
			new NewsList.Request( councilID, since ),
			"news" + councilID, -1,
			new NewsList.Listener( applicationContext )
		);
	}
	
	public void updateNoticeData(){

		SharedPreferences prefs = getSharedPreferences( "com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE );
		long councilID = prefs.getLong( "CouncilID", 0 );
		if ( councilID == 0 )
			return;

		Context applicationContext = getApplicationContext();
		getSpiceManager().execute(
			new NoticeList.Request( councilID, this.getLastUpdatedDate() ),
			"notices" + councilID, -1,
			new NoticeList.Listener( applicationContext )
		);
	}

	
	public void updateTipsData(){
		
		SharedPreferences prefs = getSharedPreferences( "com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE );
		long councilID = prefs.getLong( "CouncilID", 0 );
		if ( councilID == 0 )
			return;

		Context applicationContext = getApplicationContext();
		getSpiceManager().execute(
			new TipList.Request( councilID ),
			"tips" + councilID, -1,
			new TipList.Listener( applicationContext )
		);
	}

	/**
	 * Formats LastUpdatedTime the same way refreshData does; returns null when no update has been
	 * stored.
	 */
	private String getLastUpdatedDate(){
		SharedPreferences prefs = getSharedPreferences( "com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE );
		long updatedLong = prefs.getLong( "LastUpdatedTime", 0 );
		if ( updatedLong > 0 )
			return new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSSZ" ).format( new Date( updatedLong ) );

		return null;
	}

	private boolean checkNewAppVersionDetected(){

		// Returns true if we've detected the first use of this app installation.
		final SharedPreferences prefs = getSharedPreferences( "com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE );
		int storedVersionCode = prefs.getInt("LastKnownAppVersion", 0);
		// A stored value below this fixed code, including the default of 0, counts as a new
		// install; the code is then stored, so later calls return false.
		int currentVersion = 751023586;
		if( storedVersionCode < currentVersion) {
			prefs.edit().putInt("LastKnownAppVersion", currentVersion).apply();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * OkHttp calls the authenticator when a response is challenged; it retries the same request
	 * with a basic Authorization header built from the API constants.
	 */
	public OkHttpClient imageAuthenticator(){
		// Creates a client with default creds for the image loader.
		return new OkHttpClient.Builder().authenticator(new Authenticator() {
			@Override
			public Request authenticate(Route route, Response response) throws IOException {
				return response.request().newBuilder()
						.header("Authorization", Credentials.basic(Constants.API_USERNAME, Constants.API_PASSWORD))
						.build();
			}
		}).build();
	}

}
