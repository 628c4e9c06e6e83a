/*
 * Collects the details for a report about a photo and sends them. The screen shows the image named
 * in the intent and fills a spinner with the current council's report classifications. It lets the
 * user opt in to updates with an email, add a note and type a location. The Google API client
 * connects in onResume and disconnects in onPause, and each connection stores the last known
 * location. submitToApi prefers that location over typed text. Outcomes arrive as EventBus events
 * handled by the onEvent methods, so the activity registers in onCreate and unregisters in
 * onDestroy.
 */
package com.weltevel.binovation.activities.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.ReportClassification;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.ReportSent;
import com.weltevel.binovation.events.RequestError;
import com.weltevel.binovation.helpers.ImageUtils;
import com.weltevel.binovation.network.ReportSend;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import nl.qbusict.cupboard.CupboardFactory;

public class ReportItDetailsActivity extends BinovationActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Parallel lists filled together in setupReasonSpinner, so the same index refers to the same
	 * classification in both; the spinner shows the names and the name at the selected index is
	 * what gets sent.
	 */
	private ArrayList<CharSequence> mReportClassificationKeys = new ArrayList<CharSequence>();
	private ArrayList<CharSequence> mReportClassificationNames = new ArrayList<CharSequence>();

	private String mImagePath;
	private GoogleApiClient googleApiClient;
	private Location location;
	private Spinner reasonSpinner;
	private CheckBox checkbox;
	private EditText emailText;
	private EditText noteText;
	private EditText locationText;
	private Button submitButton;
	/**
	 * Placeholder texts the fields hold when empty; submitToApi treats a field whose text equals
	 * its placeholder, ignoring case, as blank.
	 */
	public static final String EMAIL = "Email";
	public static final String LOCATION = "Location";
	public static final String NOTE = "Note";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_it_details);

		Intent intent = getIntent();
		// May be null, in which case no image is shown and null is passed on as the request's
		// image path.
		mImagePath = intent.getStringExtra("ImagePath");

		if (mImagePath != null) {
			// The image is resampled first and then its orientation is corrected using the same
			// file path.
			Bitmap bitmap = ImageUtils.resampleImage(mImagePath);
			bitmap = ImageUtils.correctOrientation(bitmap, mImagePath);
			ImageView imageView = (ImageView) findViewById(R.id.report_it_image_view);
			imageView.setImageBitmap(bitmap);
		}

		// Also sets reasonSpinner and mCouncil, which submitToApi relies on later.
		setupReasonSpinner();

		final View emailContainer = findViewById(R.id.email_container);
		checkbox = (CheckBox) findViewById(R.id.update_me_check_box);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The email container is visible only while the box is ticked; submitToApi also
				// ignores the email when it is unticked.
				if (isChecked)
					emailContainer.setVisibility(View.VISIBLE);
				else
					emailContainer.setVisibility(View.GONE);
			}
		});

		emailText = (EditText) findViewById(R.id.report_it_email);
		emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus without checking hasFocus: text equal to
				// the placeholder is cleared, and empty text gets the placeholder back; for
				// example, focusing a field showing "Email" empties it, and leaving it empty
				// restores "Email".
				if (emailText.getText().toString().equalsIgnoreCase(EMAIL)) {
					emailText.setText("");
				} else if (emailText.getText().toString().equalsIgnoreCase("")) {
					emailText.setText(EMAIL);
				}
			}
		});

		noteText = (EditText) findViewById(R.id.report_it_note);
		noteText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (noteText.getText().toString().equalsIgnoreCase(NOTE)) {
					noteText.setText("");
				} else if (noteText.getText().toString().equalsIgnoreCase("")) {
					noteText.setText(NOTE);
				}
			}
		});

		locationText = (EditText) findViewById(R.id.report_it_location);
		locationText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (locationText.getText().toString().equalsIgnoreCase(LOCATION)) {
					locationText.setText("");
				} else if (locationText.getText().toString()
						.equalsIgnoreCase("")) {
					locationText.setText(LOCATION);
				}
			}
		});

		submitButton = (Button) findViewById(R.id.submit_report_button);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitToApi();
			}
		});

		// The client is only built here; connect and disconnect follow onResume and onPause.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();

		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Connecting on every resume makes onConnected run again, which refreshes the stored
		// location each time the screen returns.
		googleApiClient.connect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		googleApiClient.disconnect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void submitToApi() {
		String locationString = "";

		// Priority is the device fix, written as "latitude,longitude" (51.5 and -0.12 give
		// "51.5,-0.12"), then typed text unless it is the placeholder, and otherwise an empty
		// string.
		if (location != null) {
			locationString = String.valueOf(location.getLatitude()) + ","
					+ String.valueOf(location.getLongitude());
		} else if (!locationText.getText().toString()
				.equalsIgnoreCase(LOCATION)) {
			locationString = locationText.getText().toString();
		}
		int reasonSpinnerIndex = reasonSpinner.getSelectedItemPosition();
		String reason = "";
		// Without classifications the spinner is hidden and reason stays empty, which avoids
		// indexing an empty list.
		if (mReportClassificationNames.size() > 0)
			reason = mReportClassificationNames.get(reasonSpinnerIndex)
					.toString();

		String email = "";
		if (checkbox.isChecked()
				&& !emailText.getText().toString().equalsIgnoreCase(EMAIL)) {
			email = emailText.getText().toString();
		}

		String notes = "";
		if (!noteText.getText().toString().equalsIgnoreCase(NOTE))
			notes = noteText.getText().toString();

		// The device's Android ID is sent along with the report.
		String androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		ReportSend.Request request = new ReportSend.Request(getCouncil()._id,
				locationString, email, notes, reason, mImagePath, androidId);

		// ALWAYS_EXPIRED keeps a cached response under the "ReportSend" key from being reused, so
		// every tap performs a new send.
		getSpiceManager().execute(request, "ReportSend", DurationInMillis.ALWAYS_EXPIRED,
				new ReportSend.Listener(getApplicationContext()));
	}

	/**
	 * A null location shows the manual location container and a non-null one hides it, so the
	 * typed field is only offered when no fix exists.
	 */
	private void setLocation(Location location) {
		this.location = location;

		TextView locationTextView = (TextView) findViewById(R.id.location_text_view);
		ImageView locationImageView = (ImageView) findViewById(R.id.location_image_view);
		View locationContainer = findViewById(R.id.location_container);
		if (location != null) {
			Log.i("Location Update", location.toString());
			locationTextView.setText("Location Saved");
			locationImageView
					.setImageResource(R.drawable.issue_location_found);
			locationContainer.setVisibility(View.GONE);

		} else {
			locationTextView.setText("No Location Found");
			locationImageView
					.setImageResource(R.drawable.issue_location_not_found);
			locationContainer.setVisibility(View.VISIBLE);
		}
	}

	private void setupReasonSpinner() {
		reasonSpinner = (Spinner) findViewById(R.id.reason);

		// Assigns the inherited mCouncil, whose _id filters the classifications queried below.
		mCouncil = getCouncil();

		Iterator<ReportClassification> iterator = CupboardFactory.cupboard()
				.withContext(getApplicationContext())
				.query(ContentProvider
						.getUriForTable("ReportClassification"),
						ReportClassification.class)
				.withSelection(
						"CouncilID = " + mCouncil._id
								+ " ORDER BY Priority,Name").query().iterator();

		// An empty query result hides the spinner instead of showing an empty list.
		if (iterator.hasNext()) {
			while (iterator.hasNext()) {
				ReportClassification reportClassification = iterator
						.next();
				mReportClassificationKeys
						.add(reportClassification.EnviReportClassificationID
								+ "");
				mReportClassificationNames.add(reportClassification.Name);
			}

			ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(
					this, android.R.layout.simple_spinner_item,
					mReportClassificationNames);
			// Specify the layout to use when the list of choices appears
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			reasonSpinner.setAdapter(spinnerAdapter);

		} else {
			reasonSpinner.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i("Google API", "Failed");
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i("Google API", "Connected");
		// getLastLocation can return null when no fix is known, and setLocation then reveals the
		// manual entry field.
		Location firstLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		setLocation(firstLocation);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	public void onEvent(ReportSent event) {
		// Hiding the submit button after success keeps the same report from being sent again; the
		// dialog's OK then closes the screen.
		submitButton.setVisibility(View.GONE);
		showDialog("Report Received",
				"If you have asked to be updated you will be contacted in due course.");
	}

	public void onEvent(RequestError<ReportSent> event) {
		// Both error handlers leave the submit button visible so the user can retry.
		showError("Save Error", "Unable to save. Are you connected to the internet?");
	}

	public void onEvent(ApiError<ReportSent> event) {

		showError("Save Error", "The server returned an error - please try again.");
	}

	/**
	 * OK dismisses the dialog and finishes the activity; because the dialog is cancelable,
	 * dismissing it with back leaves the activity open.
	 */
	private void showDialog(String title, String message){
		final Activity activity = this;
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).create().show();
	}

}
