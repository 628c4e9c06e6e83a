/*
 * Shows a two-step list for choosing a council: first the countries, then the councils in the
 * chosen country. One cursor loader with id 0 feeds a SimpleCursorAdapter, and
 * mCouncilSelectionStep decides which table is queried and which column is shown. A tap on a
 * country puts its name on mCountrySelectionButton and moves to the council step. Tapping that
 * button returns to the country step. Picking a council opens Address when the council has address
 * data; otherwise the council is saved and the user moves to Download.
 */
package com.weltevel.binovation.fragments.council;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Council;
import com.weltevel.binovation.events.CouncilSelected;

import de.greenrobot.event.EventBus;

public class Choose extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private SimpleCursorAdapter mAdapter;
    /**
     * False means countries are listed and true means councils are listed; it is saved and
     * restored across recreation.
     */
    private Boolean mCouncilSelectionStep = false;
    private TextView mTitleTextView;
    private Button mCountrySelectionButton;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_council_choose, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mCountrySelectionButton = (Button) getActivity().findViewById(R.id.country_selection_button);
        mCountrySelectionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mCouncilSelectionStep) {
                    mCountrySelectionButton.setText("");
                    mCouncilSelectionStep = false;
                    updateView();
                }
            }
        });

        // The step and country are restored before updateView, so the loader queries the same
        // table and country as before.
        if (savedInstanceState != null) {
            mCouncilSelectionStep = savedInstanceState.getBoolean("CouncilSelectionStep", false);

            if (!TextUtils.isEmpty(savedInstanceState.getString("CountrySelected"))) {
                mCountrySelectionButton.setText(savedInstanceState.getString("CountrySelected"));
            }
        }

        mListView = (ListView) getActivity().findViewById(R.id.list);
        mTitleTextView = (TextView) getActivity().findViewById(R.id.choose_textview);
        
        updateView();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The clicked row id is used to read a Council, whose Country is taken at the
                // country step.
                Council council = ContentProvider.getReadableCompartment().get(Council.class, id);

                if (mCouncilSelectionStep) {
                    // Councils with address data go to the address lookup. The others store
                    // CouncilID directly, post CouncilSelected and go to Download.
                    if (council.HasAddressData > 0) {

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, Address.newInstance(council), "EnterAddress");
                        transaction.commit();

                    } else {
                        SharedPreferences settings = getActivity().getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putLong("CouncilID", id);
                        editor.commit();

                        EventBus.getDefault().post(new CouncilSelected(id));

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, new Download(), "DownloadAll");
                        transaction.commit();
                    }
                } else {
                    mCountrySelectionButton.setText(council.Country);
                    mCouncilSelectionStep = true;
                    updateView();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((BinovationActivity) getActivity()).sendAnalyticsView("Choose Council");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection string is null and only selection arguments are passed, so any filtering
        // by country is left to the content provider for that table URI.
        return new CursorLoader(getActivity(), getUriForTable(), null, null, getWhereValues(), null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        mAdapter.swapCursor(null);
    }

    private Uri getUriForTable() {
        if (mCouncilSelectionStep) {
            return ContentProvider.getUriForTable("CouncilWithCountry");
        }
        return ContentProvider.getUriForTable("CouncilCountries");
    }

    private String[] getWhereValues() {
        if (mCouncilSelectionStep) {
            // At the council step, the only argument is the country name shown on the button,
            // which is why the button text must be set before updateView.
            return new String[]{mCountrySelectionButton.getText().toString()};
        }
        return null;
    }

    /**
     * Called on each step change: sets the title and button visibility, builds a new adapter for
     * the current column, then reloads the list.
     */
    private void updateView(){
        String[] fromCouncilAdapter;
        int to[] = {R.id.text};

        if (mCouncilSelectionStep) {
            mTitleTextView.setText(getResources().getString(R.string.choose_as_appropriate));
            mCountrySelectionButton.setVisibility(View.VISIBLE);
            fromCouncilAdapter = new String[]{"CouncilName"};
        } else {
            mTitleTextView.setText(getResources().getString(R.string.choose_as_appropriate));
            mCountrySelectionButton.setVisibility(View.GONE);
            fromCouncilAdapter = new String[]{"Country"};
        }

        mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.list_view_council, null, fromCouncilAdapter,
                to, 0);
        mListView.setAdapter(mAdapter);

        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        Loader loader = loaderManager.getLoader(0);
        // A live loader is restarted so onCreateLoader runs again with the new URI and arguments;
        // otherwise initLoader creates it.
        if (loader != null && !loader.isReset()) {
            loaderManager.restartLoader(0, null, this);
        } else {
            loaderManager.initLoader(0, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("CouncilSelectionStep", mCouncilSelectionStep);
        // The button text holds the chosen country and is empty at the country step after going
        // back.
        outState.putString("CountrySelected", mCountrySelectionButton.getText().toString());
        super.onSaveInstanceState(outState);
    }
}
