package com.weltevel.binovation.activities.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.reminders.Reminder;
import com.weltevel.binovation.fragments.reminders.RemindersList;

/**
 * The More item "Reminders": hosts the reminders list. Its bar's add button opens Reminder to add one.
 */
public class RemindersListWrapperActivity extends BinovationActivity {
    private TextView title;
    private ImageView backButton;
    private ImageView homeButton;
    private LinearLayout linearSearchView;
    private LinearLayout customActionbar;
    private ImageView addReminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminders_list_wrapper);

        // The layout brings its own bar, so the platform one is hidden.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        customActionBar();

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new RemindersList())
                    .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendAnalyticsView("Reminders");
    }

    public void customActionBar() {
        backButton = findViewById(R.id.backButton);
        homeButton = findViewById(R.id.homeButton);
        title = findViewById(R.id.title);
        ImageView imageView = findViewById(R.id.bin_logo);
        linearSearchView = findViewById(R.id.linearSearchView);
        customActionbar = findViewById(R.id.customActionbar);
        imageView.setVisibility(View.GONE);
        addReminder = findViewById(R.id.add_Reminder);

        backButton.setOnClickListener(view -> onBackPressed());
        // The add button is the way to create a reminder; home is not shown on this screen.
        addReminder.setOnClickListener(view -> startActivity(new Intent(this, Reminder.class)));
        homeButton.setVisibility(View.GONE);
        addReminder.setVisibility(View.VISIBLE);
        customActionbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        title.setText("Reminders");
        linearSearchView.setVisibility(View.GONE);
    }
}
