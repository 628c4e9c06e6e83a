package com.weltevel.binovation.fragments.reminders;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Shows a TimePickerDialog with an optional title. Title, listener and time are fields only, so
 * title and time are null after rebuilding through the no-argument constructor, and the host
 * activity becomes the listener.
 */
public class TimePickerFragment extends DialogFragment
{
    private TimePickerDialog.OnTimeSetListener listener = null;
    private Calendar currentTime = null;
    private String title = null;

    /**
     * Initialise the time picker dialog.
     *
     * @param title Title to show
     */
    public TimePickerFragment(String title)
    {
        this.title = title;
    }

    public TimePickerFragment()
    {

    }

    /**
     * Call before showing. A null time falls back to now.
     */
    public void initialise(TimePickerDialog.OnTimeSetListener listener, Calendar currentTime)
    {
        this.listener = listener;
        this.currentTime = currentTime;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // What to show as default time if null
        if (currentTime == null)
        {
            currentTime = Calendar.getInstance();
        }

        int hours = currentTime.get(Calendar.HOUR_OF_DAY);
        int minutes = currentTime.get(Calendar.MINUTE);

        // Rebuilt with the recreated screen: the host that opened the picker takes the time.
        if (listener == null && getActivity() instanceof TimePickerDialog.OnTimeSetListener)
        {
            listener = (TimePickerDialog.OnTimeSetListener) getActivity();
        }

        // HOUR_OF_DAY is 0–23, as the dialog expects. false selects 12-hour display, so 15 shows
        // as 3 PM.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), listener, hours, minutes, false);

        if (title != null)
        {
            dialog.setTitle(title);
        }

        return dialog;
    }


}
