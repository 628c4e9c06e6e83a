package com.weltevel.binovation.activities.more;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.reminders.Reminder;
import com.weltevel.binovation.fragments.reminders.RemindersList;

/**
 * The More item "Reminders": hosts the reminders list. Its bar's add button opens Reminder to add one.
 */
public class RemindersListWrapperActivity extends MoreScreenActivity {

    @Override
    protected Fragment createFragment() {
        return new RemindersList();
    }

    @Override
    protected String screenName() {
        return "Reminders";
    }

    @Override
    public void customActionBar() {
        super.customActionBar();
        View addReminder = findViewById(R.id.add_Reminder);
        // The add button is the way to create a reminder; home is not shown on this screen.
        addReminder.setOnClickListener(view -> startActivity(new Intent(this, Reminder.class)));
        addReminder.setVisibility(View.VISIBLE);
        findViewById(R.id.homeButton).setVisibility(View.GONE);
    }
}
