/*
 * Lists reminders joined with their bins, ordered by reminder date, and opens a reminder's screen
 * when a row is tapped. onViewCreated builds an image loader, a cursor adapter whose binder
 * handles the image and date columns, and starts loader 9. The loader callbacks then move each new
 * cursor into the adapter. The image loader has to be built before any row binds, because the
 * binder draws through it, and it is shut down again when the view is destroyed.
 */
package com.weltevel.binovation.fragments.reminders;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.reminders.Reminder;
import com.weltevel.binovation.data.Bin;
import com.weltevel.binovation.data.ContentProvider;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.sql.Date;
import java.text.DateFormat;

public class RemindersList extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
{

    /**
     * Holds the loader's current cursor and stays empty until onLoadFinished; the item click
     * listener reads rows from this same cursor.
     */
    private SimpleCursorAdapter mAdapter;
    /**
     * Rebuilt for every new view and shut down in onDestroyView, so it is only usable between
     * those two calls.
     */
    Picasso picasso;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reminders_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ListView list = view.findViewById(R.id.reminders_list);

        // Must come before the adapter is attached, because binding the Image column loads through
        // the picasso field; it also needs the host activity to be a BinovationActivity for its
        // authenticator.
        loadPicassoImage();

        // Map cursor columns to the list item views
        String[] from = new String[]{"Name",
                "Image",
                "ReminderDate"};
        // Matched by position with from: Name goes to binName, Image to binImage and ReminderDate
        // to reminderText.
        int[] to = new int[]{R.id.binName, R.id.binImage, R.id.reminderText};

        // Starts with no cursor and flags 0, so the adapter registers no content observer of its
        // own; fresh data comes only through the loader callbacks.
        mAdapter = new SimpleCursorAdapter(this.getActivity(), R.layout.list_view_reminders, null, from, to, 0);

        mAdapter
                .setViewBinder(new SimpleCursorAdapter.ViewBinder()
                {
                    // Returning true tells SimpleCursorAdapter this view is already bound;
                    // returning false lets it apply its default text binding, which is how Name
                    // reaches its TextView.
                    @Override
                    public boolean setViewValue(View view, Cursor data, int columnIndex)
                    {

                        if (data.getColumnName(columnIndex).equals("Image"))
                        {
                            String binImage = data.getString(columnIndex);
                            ImageView image = (ImageView) view;
                            Context context = RemindersList.this.getActivity();

                            // A non-empty image name is loaded from the remote image path with the
                            // name appended; null or empty falls back to the bin's bundled
                            // drawable.
                            if (binImage != null && !binImage.equals(""))
                            {
                                picasso.load(context.getString(R.string.bin_image_remote_path) + binImage).fit().centerCrop().into(image);
                            }
                            else
                            {
                                // Needs a BinID column in the joined cursor to find the bin behind
                                // the reminder.
                                long binID = data.getLong(data.getColumnIndex("BinID"));

                                Bin bin = ContentProvider.getReadableCompartment().get(Bin.class, binID);

                                if (bin != null)
                                {
                                    String defaultDrawable = bin.getBinDrawableName();

                                    // getIdentifier returns 0 when no drawable has that name, so
                                    // the check below leaves the ImageView untouched in that case.
                                    int resourceId = context.getResources().getIdentifier(defaultDrawable, "drawable", context.getPackageName());

                                    if (resourceId > 0)
                                    {
                                        picasso.load(resourceId).fit().centerCrop().into(image);
                                    }
                                }
                            }
                            // Returns true even when nothing was loaded, so the default binder
                            // never tries to put text into the ImageView.
                            return true;
                        }
                        else if (data.getColumnName(columnIndex).equals("ReminderDate"))
                        {
                            DateFormat dateFormat = DateFormat.getDateInstance();
                            String timeFormat = "h:mma";

                            // The column holds epoch milliseconds; the date part uses the locale's
                            // default date style and the time part the 12-hour pattern, so 15:05
                            // shows as "3:05PM".
                            Date date = new Date(data.getLong(columnIndex));

                            String dateStr = dateFormat.format(date);
                            String timeStr = android.text.format.DateFormat.format(timeFormat, date).toString();

                            TextView reminderText = (TextView) view;
                            reminderText.setText(dateStr + " " + timeStr);

                            return true;
                        }

                        return false;
                    }
                });

        list.setAdapter(mAdapter);

        // Set empty text
        View text = view.findViewById(R.id.reminder_placeholder);
        list.setEmptyView(text);

        // Reestablish the loader
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        // When loader 9 still exists and is not reset, for example after the view was rebuilt,
        // restartLoader reattaches these callbacks and requeries; otherwise initLoader creates it.
        Loader<Cursor> l = loaderManager.getLoader(9);
        if (l != null && !l.isReset())
        {
            loaderManager.restartLoader(9, null, this);
        }
        else
        {
            loaderManager.initLoader(9, null, this);
        }


        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Cursor cursor = mAdapter.getCursor();
                // List positions line up one to one with cursor rows, so moving the cursor to the
                // tapped position selects that reminder's row.
                cursor.moveToPosition(position);

                Intent intent = new Intent(RemindersList.this.getActivity().getApplicationContext(), Reminder.class);
                // The Reminder screen receives the row's ReminderID as the "reminderId" extra.
                intent.putExtra("reminderId", cursor.getLong(cursor.getColumnIndex("ReminderID")));

                startActivity(intent);
            }
        });

    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Each view builds its own image loader in onViewCreated.
        picasso.shutdown();
    }

    private void loadPicassoImage()
    {

        this.picasso = new Picasso.Builder(getActivity()).downloader(new OkHttp3Downloader(((BinovationActivity) RemindersList.this.getActivity()).imageAuthenticator())).build();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // A null projection returns every column and no selection returns every reminder; the sort
        // order "ReminderDate" orders rows ascending by date.
        return new CursorLoader(RemindersList.this.getActivity(), ContentProvider.getUriForTable("RemindersWithBins"), null, null, null,"ReminderDate");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // swapCursor does not close the previous cursor; the CursorLoader owns and closes the
        // cursors it delivers.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Drops the adapter's reference before the loader closes the cursor, so the list never
        // reads from a closed cursor.
        mAdapter.swapCursor(null);
    }

}
