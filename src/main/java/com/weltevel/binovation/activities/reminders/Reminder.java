/*
 * Creates or edits a bin-collection reminder. onCreate fills a bin spinner from a cursor over bins
 * that accept reminders and a frequency spinner from a string array. When the intent carries
 * "reminderId", it loads that reminder and preselects its date, frequency and bin. The date and
 * time labels open picker fragments whose callbacks, onDateSet and onTimeSet, edit the shared
 * mNextReminderDate calendar and refresh the labels through setReminderDate. The save button
 * stores the reminder, schedules its notification and notifies observers of the Reminders and
 * RemindersWithBins tables, while the delete button clears the alarm and removes the row.
 */
package com.weltevel.binovation.activities.reminders;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentManager;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.fragments.reminders.DatePickerFragment;
import com.weltevel.binovation.fragments.reminders.TimePickerFragment;

import java.text.DateFormat;
import java.util.Calendar;

public class Reminder extends BinovationActivity implements DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener {

	/**
	 * One calendar is shared by both pickers and the save button; it starts at the current moment,
	 * and every edit changes this same instance.
	 */
	Calendar mNextReminderDate;
	private ImageView addReminder, backButton, homeButton;
	private LinearLayout linearSearchView, customActionbar;
	private TextView title;

	/**
	 * Id of the reminder being edited; zero means a new reminder, and both the save and delete
	 * handlers read it.
	 */
	long mReminderId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder);
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();
		customActionBar();

		/*
		 * Bin spinner.
		 */

		final Spinner binId = (Spinner) findViewById(R.id.BinID);
		// Only bins with CanReceiveReminder = 1 are offered, ordered by Name; _id is column 0,
		// which the save handler reads from the selected row.
		Cursor c = ContentProvider
				.read()
				.query("Bin",
						new String[] { "_id", "Name" },
						"CanReceiveReminder = ?",
						new String[] { "1" }, null, null, "Name");

		// Only the Name column is shown, but each spinner item is the cursor row itself, so
		// getSelectedItem returns a Cursor positioned on the chosen bin.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, c,
				new String[] { "Name" },
				new int[] { android.R.id.text1 }, 0);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		binId.setAdapter(adapter);

		final Spinner frequency = (Spinner) findViewById(R.id.Frequency);
		final ArrayAdapter<CharSequence> freqAdapter = ArrayAdapter
				.createFromResource(this, R.array.frequencies_array,
						android.R.layout.simple_spinner_item);
		freqAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		frequency.setAdapter(freqAdapter);

		setReminderDate(Calendar.getInstance());

		/*
		 * Set up onclickers for dates.
		 */

		((TextView) findViewById(R.id.NextReminderLabel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showDateDialog();
					}
				});

		((TextView) findViewById(R.id.NextReminderTimeLabel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showTimeDialog();
					}
				});

		/*
		 * Delete button.
		 */

		TextView deleteButton = (TextView) findViewById(R.id.deleteReminderButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The alarm is cleared using the id narrowed to int before the row is deleted,
				// then RemindersWithBins observers are told so lists refresh.
				com.weltevel.binovation.data.Reminder.clearNotificationAlarm(getApplicationContext(),
						(int) mReminderId);
				ContentProvider.getWriteableCompartment()
						.delete(com.weltevel.binovation.data.Reminder.class, mReminderId);
				getContentResolver()
						.notifyChange(
								ContentProvider
										.getUriForTable("RemindersWithBins"),
								null);

				finish();
			}
		});

		/*
		 * Set Reminder button.
		 */

		(findViewById(R.id.setReminderButton))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						com.weltevel.binovation.data.Reminder reminder = null;
						// An existing id reloads the stored reminder, so fields not edited here,
						// such as CollectionRouteDate, are kept; if the lookup throws
						// NullPointerException, the handler falls back to a fresh reminder and
						// resets the id to zero.
						if (mReminderId > 0) {
							try {
								reminder = ContentProvider
										.getReadableCompartment()
										.get(com.weltevel.binovation.data.Reminder.class, mReminderId);
							} catch (NullPointerException npe) {
								mReminderId = 0;
								reminder = new com.weltevel.binovation.data.Reminder();
							}
						} else {
							reminder = new com.weltevel.binovation.data.Reminder();
						}

						/*
						 * Set up the reminder.
						 */
						Cursor selectedItem = (Cursor) binId.getSelectedItem();
						reminder.BinID = selectedItem.getInt(0);
						reminder.ReminderDate = mNextReminderDate.getTime();
						reminder.LastNotificationDate = null;

						// Set up freq.
						if (reminder.Frequency != null
								&& reminder.Frequency.equals("Automatic")) {
							// For Automatic reminders the frequency stays as it is, and the offset
							// is the signed gap to the collection date in seconds; for example, a
							// reminder 12 hours before collection gives -43200000 ms / 1000 =
							// -43200.
							reminder.OffsetSeconds = (int) ((reminder.ReminderDate
									.getTime() - reminder.CollectionRouteDate
									.getTime()) / 1000);
						} else {
							reminder.Frequency = frequency.getSelectedItem()
									.toString();
						}

						// The reminder is stored before its alarm is set, and observers of both
						// tables are notified afterwards.
						ContentProvider.getWriteableCompartment().put(reminder);
						reminder.setNotificationAlarm(getApplicationContext());
						getContentResolver()
								.notifyChange(
										ContentProvider
												.getUriForTable("RemindersWithBins"),
										null);
						getContentResolver()
								.notifyChange(
										ContentProvider
												.getUriForTable("Reminders"),
										null);
						finish();
					}
				});

		/*
		 * Prepare view.
		 */

		Intent callingIntent = getIntent();
		if (callingIntent.hasExtra("reminderId")) {
			// Edit mode: the stored reminder supplies the starting date, frequency and bin
			// selection.
			mReminderId = (int) callingIntent.getLongExtra("reminderId", 0);
			com.weltevel.binovation.data.Reminder reminder = ContentProvider.getReadableCompartment()
					.get(com.weltevel.binovation.data.Reminder.class, mReminderId);

			Calendar cal = Calendar.getInstance();
			cal.setTime(reminder.ReminderDate);
			setReminderDate(cal);

			// Automatic reminders lock the bin spinner and show the automatic label in place of
			// the frequency spinner.
			if (reminder.Frequency.equals("Automatic")) {
				binId.setEnabled(false);
				frequency.setVisibility(View.INVISIBLE);
				findViewById(R.id.automatic).setVisibility(View.VISIBLE);
			} else {
				binId.setEnabled(true);
				frequency.setVisibility(View.VISIBLE);
				findViewById(R.id.automatic).setVisibility(View.INVISIBLE);
			}

			// getPosition looks up the stored frequency text among the array entries and selects
			// its index.
			frequency.setSelection(freqAdapter.getPosition(reminder.Frequency));

			// Checks every cursor row for the bin whose _id equals BinID; if no row matches, the
			// spinner keeps its first row.
			for (int i = 0; i < binId.getCount(); i++) {
				Cursor s = (Cursor) binId.getItemAtPosition(i);

				long binID = s.getLong(s.getColumnIndex("_id"));

				if (binID == reminder.BinID)
					binId.setSelection(i);
			}

			setTitle(getString(R.string.edit_bin_reminder));
		} else {
			setTitle(getString(R.string.add_bin_reminder));
			// A new reminder has nothing to delete, so the button is removed from the layout.
			deleteButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendAnalyticsView("Reminder");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bin spinner's adapter keeps its cursor until the screen is gone.
		((SimpleCursorAdapter) ((Spinner) findViewById(R.id.BinID)).getAdapter()).getCursor().close();
	}

	void showDateDialog() {
		FragmentManager fm = getSupportFragmentManager();
		DatePickerFragment picker = new DatePickerFragment("Set Reminder Date");
		picker.initialise(this, mNextReminderDate);
		picker.show(fm, "date_picker");
	}

	void showTimeDialog() {
		FragmentManager fm = getSupportFragmentManager();
		TimePickerFragment picker = new TimePickerFragment("Set Reminder Time");
		picker.initialise(this, mNextReminderDate);

		picker.show(fm, "time_picker");
	}

	/**
	 * Stores the calendar and shows it twice: the date in the device's locale date format and the
	 * time as h:mma, for example 3:05PM for 15:05.
	 */
	void setReminderDate(Calendar cal) {
		mNextReminderDate = cal;
		DateFormat df = android.text.format.DateFormat.getDateFormat(this);
		((TextView) findViewById(R.id.NextReminderLabel)).setText(df
				.format(mNextReminderDate.getTime()));

		((TextView) findViewById(R.id.NextReminderTimeLabel))
				.setText(android.text.format.DateFormat.format("h:mma",
						mNextReminderDate.getTime()));
	}

	@Override
	public void onDateSet(DatePicker dialog, int year, int month, int day) {
		// The picker's zero-based month matches Calendar's, so it passes straight through, and the
		// hour and minute already set are kept.
		mNextReminderDate.set(year, month, day);
		setReminderDate(mNextReminderDate);
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hour, int minute) {
		// Only the hour and minute change; the chosen date and the seconds are kept.
		mNextReminderDate.set(Calendar.HOUR_OF_DAY, hour);
		mNextReminderDate.set(Calendar.MINUTE, minute);
		setReminderDate(mNextReminderDate);
	}

	/**
	 * Only the back button is shown, and it closes the screen; the home and add buttons are
	 * hidden, though the add button is still wired to open another Reminder screen.
	 */
	public void customActionBar() {
		backButton = findViewById(R.id.backButton);
		homeButton = findViewById(R.id.homeButton);
		title = findViewById(R.id.title);
		ImageView imageView = findViewById(R.id.bin_logo);
		linearSearchView = findViewById(R.id.linearSearchView);
		customActionbar = findViewById(R.id.customActionbar);
		addReminder = findViewById(R.id.add_Reminder);
		imageView.setVisibility(View.GONE);
		backButton.setOnClickListener(view -> {
			onBackPressed();
		});
		homeButton.setOnClickListener(view -> {
			onBackPressed();

		});

		addReminder.setOnClickListener(view -> {
			Intent intent = new Intent(this,Reminder.class);
			startActivity(intent);
		});

		customActionbar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		homeButton.setVisibility(View.GONE);
		addReminder.setVisibility(View.GONE);
		title.setText(getString(R.string.add_reminder));
		linearSearchView.setVisibility(View.GONE);

	}
}
