package com.weltevel.binovation.fragments.reminders;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Shows a DatePickerDialog with an optional title. The listener and date live only in fields, so a
 * fragment rebuilt through the no-argument constructor has a null title and date, and takes its
 * host activity as the listener.
 */
public class DatePickerFragment extends DialogFragment
{
    private DatePickerDialog.OnDateSetListener mListener = null;
    private Calendar mCurrentDate = null;
    private String title = null;

    /**
     * Create the date picker dialog fragment.
     *
     * @param title Title to show
     */
    public DatePickerFragment(String title)
    {
        this.title = title;
    }

    public DatePickerFragment()
    {
        
    }

    /**
     * Initialise the date picker dialog.
     *
     * @param listener    The listener that will handle when a date is picked
     * @param currentDate The currently selected date (in the dialog underneath)
     */
    public void initialise(DatePickerDialog.OnDateSetListener listener, Calendar currentDate)
    {
        // Call before the dialog is shown. A null date falls back to today in onCreateDialog.
        mListener = listener;
        mCurrentDate = currentDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // What to show as default date if null
        if (mCurrentDate == null)
        {
            mCurrentDate = Calendar.getInstance();
        }
        
        int year = mCurrentDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), which is what DatePickerDialog expects, so
        // no adjustment is made.
        int month = mCurrentDate.get(Calendar.MONTH);
        int day = mCurrentDate.get(Calendar.DATE);

        // Rebuilt with the recreated screen: the host that opened the picker takes the date.
        if (mListener == null && getActivity() instanceof DatePickerDialog.OnDateSetListener)
        {
            mListener = (DatePickerDialog.OnDateSetListener) getActivity();
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), mListener, year, month, day);
        
        if (title != null)
        {
            dialog.setTitle(title);
        }
        
        return dialog;
    }
}
