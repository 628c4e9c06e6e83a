/*
 * Shows the council extras screen: logo, name, an optional order-bin entry and a list of recycling
 * centres read from the RecyclingCentre table. onCreateView builds a Picasso instance, fills the
 * header from the council held by the host activity, then starts or restarts a CursorLoader on the
 * activity's loader manager. onLoadFinished turns the first cursor each view receives into one
 * clickable row per centre, each opening the RecyclingCentre activity. The Picasso instance is
 * shut down in onDestroyView, and the loaded flag is reset for each new view.
 */
package com.weltevel.binovation.fragments.extras;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.extras.Contact;
import com.weltevel.binovation.activities.extras.OrderBin;
import com.weltevel.binovation.activities.extras.RecyclingCentre;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Council;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

public class MainExtras extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * This instance is replaced in each onCreateView and shut down in onDestroyView.
     */
    Picasso picasso;

    BinovationActivity mainActivity;

    private View mView;

    private Council mCouncil;

    // Recycling centres are only added to each view's list once
    private volatile boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_extras_main, container, false);
        mainActivity = (BinovationActivity) getActivity();
        loadPicassoImage();
        // The council is fetched from the activity only once and then kept across view
        // recreations.
        if(mCouncil == null) {
            mCouncil = mainActivity.getCouncil();
        }
        // The logo URL is the image_url string resource with the council's Logo value appended.
        String imageUrl = getString(R.string.image_url) + mCouncil.Logo;
        picasso.load(imageUrl).placeholder(R.drawable.image_faded_logo_grey).into((ImageView) v.findViewById(R.id.councilLogo));
        ((TextView) v.findViewById(R.id.councilName)).setText(mCouncil.CouncilName);
        // A null or empty order URL hides the whole order-bin container, not just its click
        // target.
        if(mCouncil.OnlineBinOrderUrl != null && !mCouncil.OnlineBinOrderUrl.equals("")) {
            v.findViewById(R.id.order_bin_extra).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), OrderBin.class);
                    i.putExtra("councilId", mCouncil._id);
                    startActivity(i);
                }
            });
        } else {
            v.findViewById(R.id.order_bin_extra_container).setVisibility(View.GONE);
        }
        mView = v;
        // Clearing the flag lets the fresh view receive its rows; without it, a recreated view
        // would keep only its progress bar.
        loaded = false;
        // The loader ID is the R.string.title_extras resource value. Restarting an existing loader
        // reruns onCreateLoader, so the query uses the current council ID.
        LoaderManager lm = mainActivity.getSupportLoaderManager();
        Loader<?> loader = lm.getLoader(R.string.title_extras);
        if (loader == null || loader.isReset()) {
            lm.initLoader(R.string.title_extras, null, this);
        } else {
            lm.restartLoader(R.string.title_extras, null, this);
        }
        return mView;
    }

    /**
     * A fresh Picasso instance is built for each view, using the activity's image authenticator
     * for downloads. It is shut down in onDestroyView.
     */
    private void loadPicassoImage() {
        picasso = new Picasso.Builder(getActivity()).downloader(
                new OkHttp3Downloader(mainActivity.imageAuthenticator())
        ).build();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the Picasso instance built for this view; the next onCreateView builds another.
        picasso.shutdown();
    }

    public void launchContactActivity(String contactType) {
        Intent i = new Intent(getActivity(), Contact.class);
        i.putExtra("contactType", contactType);
        startActivity(i);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle ops) {
        // The selection is built by concatenating the numeric council ID, for example "CouncilID =
        // 3". The null projection returns all columns, and rows are ordered by SortOrder
        // ascending.
        return new CursorLoader(getActivity().getApplicationContext(), ContentProvider.getUriForTable("RecyclingCentre"), null, "CouncilID = " + mCouncil._id, null, "SortOrder ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Only the first cursor each view receives is rendered. Later deliveries add no rows, so
        // the list is never duplicated.
        if(!loaded) {
            loaded = true;
            final ProgressBar pb = (ProgressBar) mView.findViewById(R.id.recycling_centres_loading);
            final LinearLayout recyclingCentreContainer = (LinearLayout) mView.findViewById(R.id.recycling_centre_list_placeholder);
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            // With zero rows, no entries are added and only the progress bar is hidden.
            int count = cursor.getCount();
            if (count > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // The name and ID are copied into finals before posting, because the
                        // cursor moves to the next row before the runnable may run.
                        final String centreName = cursor.getString(cursor.getColumnIndex("CentreName"));
                        final int centreId = cursor.getInt(cursor.getColumnIndex("_id"));
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView rc = (TextView) inflater.inflate(R.layout.fragment_extras_recycling_centre, null);
                                rc.setText(centreName);
                                rc.setTag(centreId);
                                rc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(getActivity(), RecyclingCentre.class);
                                        // The int tag is turned back into a Long through its
                                        // string form, for example 42 becomes "42" and then 42L,
                                        // which matches the extra type RecyclingCentre reads.
                                        i.putExtra("RecyclingCentreID", Long.valueOf(String.valueOf(v.getTag())));
                                        startActivity(i);
                                    }
                                });
                                recyclingCentreContainer.addView(rc);
                                // The row was inflated without a parent, so its LinearLayout
                                // params exist only after addView. It gets a 6-pixel bottom
                                // margin.
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rc.getLayoutParams();
                                lp.setMargins(0,0,0,6);
                                rc.setLayoutParams(lp);
                            }
                        });
                        cursor.moveToNext();
                    }
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pb.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Abandoning the loader tells it the cursor data will no longer be used.
        cursorLoader.abandon();
    }
}
