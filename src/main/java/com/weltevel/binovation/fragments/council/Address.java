/*
 * Lets the user find their collection address for a council passed in the fragment's arguments,
 * then stores the address with its collection routes and sets one reminder per route. onStart
 * wires the views: the search button checks the postcode and sends an AddressSearch request
 * through the spice manager, whose result comes back as an AddressesFound event. Tapping a list
 * row sends a detail request that comes back as AddressFound, and both paths end in selectAddress,
 * which sets mSelectedAddress for the confirm button. Under ChooseCouncil the flow ends by moving
 * to Download; under MainActivity the fragment removes itself through closeAddressLookup. EventBus
 * registration runs from onStart to onStop, so results only reach the handlers while the fragment
 * is started.
 */
package com.weltevel.binovation.fragments.council;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.ChooseCouncil;
import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.data.CollectionRoute;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Council;
import com.weltevel.binovation.data.Reminder;
import com.weltevel.binovation.events.AddressFound;
import com.weltevel.binovation.events.AddressesFound;
import com.weltevel.binovation.events.CouncilSelected;
import com.weltevel.binovation.fragments.SpiceFragment;
import com.weltevel.binovation.helpers.PreferencesHelper;
import com.weltevel.binovation.network.AddressSearch;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.qbusict.cupboard.DatabaseCompartment;

import org.apache.commons.lang3.StringUtils;

public class Address extends SpiceFragment {
    public static final String TAG = Address.class.getSimpleName();
    /**
     * Read again from the arguments on each onStart; null sends the user to Download instead of
     * the lookup.
     */
    Council council;

    private TextView mDescriptionTextView;
    private ActionBar mActionBar;
    private ChooseCouncil mChooseCouncil;
    private MainActivity mMainActivity;
    /**
     * Set by selectAddress and read by the confirm button, which stores it with its
     * CollectionRoutes.
     */
    private com.weltevel.binovation.data.Address mSelectedAddress;
    private ImageView councilLogo;
    private ImageView backButton, homeButton;
    private LinearLayout linearSearchView, customActionbar;
    private TextView title;
    Picasso picasso;
    
    /**
     * The council travels as a parcelable under "Council", the key onStart reads back.
     */
    public static Address newInstance(Council council) {
        Address frag = new Address();

        Bundle args = new Bundle();
        args.putParcelable("Council", council);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);

        // If there is no council, the user goes straight to Download and nothing below is wired
        // up, so the search, skip and confirm handlers never see a null council.
        council = getArguments().getParcelable("Council");
        if (council == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, new Download(), "DownloadAll");
            transaction.commit();

            return;
        }

        // This is the view inflated in onCreateView, so onStart depends on onCreateView having run
        // first.
        final View view = getView();
        councilLogo = (ImageView) view.findViewById(R.id.council_logo);
        // Under ChooseCouncil the system action bar is hidden and the layout's own bar shows the
        // council name. Otherwise mDescriptionTextView, set in onCreateView, shows the
        // reset-reminders text.
        if (mChooseCouncil != null) {
            mChooseCouncil.setInAddressFragment();
            mActionBar.setTitle(council.CouncilName);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.hide();


            customActionBar(view, council);

        } else {
            mDescriptionTextView.setText(getActivity().getResources().getString(R.string.reset_reminders_description));
            mActionBar.hide();
        }


        loadPicassoImage();

        final TextView numberBox = (TextView) view.findViewById(R.id.number);
        final TextView postcodeBox = (TextView) view.findViewById(R.id.postcode);

        ListView list = (ListView) view.findViewById(R.id.list);
        list.setEmptyView(view.findViewById(R.id.list_empty));




        // The keyboard's search action clicks the search button, so both routes go through the
        // same postcode check.
        postcodeBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    view.findViewById(R.id.button).performClick();
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.skip_step_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Skipping still saves the council but stores 0 as CollectionAddressID, and marks
                // the lookup as done so it is not offered again through PreferencesHelper.
                SharedPreferences settings = getActivity().getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("CouncilID", council._id);
                editor.putLong("CollectionAddressID", 0L);
                editor.commit();

                PreferencesHelper.setLookedUpAddress(true, getActivity());

                if (mChooseCouncil != null) {
                    EventBus.getDefault().post(new CouncilSelected(council._id));

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, new Download(), "DownloadAll");
                    transaction.commit();

                    mChooseCouncil.unsetInAddressFragment();

                    mActionBar.hide();
                } else {
                    closeAddressLookup();
                }
            }
        });

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String postcode = postcodeBox.getText().toString();
                if (postcode == null || postcode.length() == 0) {
                    postcodeBox.setError("Postcode must be supplied");
                    return;
                }

                // Spaces and tabs are removed and letters uppercased before matching. For example,
                // "sw1a 1aa" becomes "SW1A1AA", which the pattern accepts.
                postcode = postcode.replace(" ", "").replace("\t", "").toUpperCase();
                // "GIR0AA" is accepted on its own. Every other code must match an outward part
                // followed by a digit and two letters from the allowed set.
                if (postcode.equals("GIR0AA") || postcode.matches("(([A-PR-UWYZ][0-9][0-9]?)|([A-PR-UWYZ][A-HK-Y][0-9][0-9]?)|([A-PR-UWYZ][0-9][A-HJKSTUW])|([A-PR-UWYZ][A-HK-Y][0-9][ABEHMNPRVWXY]))([0-9][ABD-HJLNP-UW-Z]{2})")) {
                    postcodeBox.setError(null);
                } else {
                    postcodeBox.setError("Sorry, this is not a valid UK postcode");
                    return;
                }

                // Hiding the keyboard can throw when no view has focus, since getCurrentFocus then
                // returns null; any exception is ignored so the search still runs.
                try {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {

                }

                final String number = numberBox.getText().toString();

                // The button stays disabled and the spinner shown until an AddressesFound or
                // AddressFound handler turns them back.
                v.setEnabled(false);
                view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                view.findViewById(R.id.list_holder).setVisibility(View.GONE);

                // The cache key joins council id, normalised postcode and house number, so the
                // same search repeated within one minute can be answered from the cache.
                getSpiceManager().execute(new AddressSearch.Request(postcode, number, council._id.longValue()), "addressSearch" + council._id + postcode + number, DurationInMillis.ONE_MINUTE, new AddressSearch.Listener(getActivity()));
            }
        });

        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the chosen address and shows the result list again; it is hidden
                // after a single-result search.
                view.findViewById(R.id.address_details).setVisibility(View.GONE);
                view.findViewById(R.id.list_holder).setVisibility(View.VISIBLE);
            }
        });

        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences settings = getActivity().getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("CouncilID", council._id);
                // The preferences hold the ids, while the full address goes into the database
                // through the writable compartment.
                editor.putLong("CollectionAddressID", mSelectedAddress._id);
                editor.commit();

                DatabaseCompartment db = ContentProvider.getWriteableCompartment();
                db.put(mSelectedAddress);

                GregorianCalendar calendar = new GregorianCalendar();

                if (mMainActivity != null) {
                    //Cancel any pre-existing alarms
                    Reminder.clearAllAlarms(getActivity());
                }

                // The calendar object is reused on each pass, and set() overwrites its date and
                // time fields every time.
                for (CollectionRoute route : mSelectedAddress.CollectionRoutes) {
                    // The Dates list is also stored as one comma-separated AllDates string on the
                    // route row.
                    route.AllDates = StringUtils.join(route.Dates, ",");
                    db.put(route);

                    Reminder reminder = new Reminder();
                    reminder.CollectionRouteID = route._id;
                    reminder.Frequency = "Automatic";
                    reminder.BinID = route.BinID;

                    // NextCollection is read as year-month-day split on hyphens. The month is
                    // reduced by one because Calendar months start at zero, and the time is set to
                    // midnight.
                    String[] nextCollectionParts = route.NextCollection.split("-");
                    calendar.set(Integer.parseInt(nextCollectionParts[0]), Integer.parseInt(nextCollectionParts[1]) - 1, Integer.parseInt(nextCollectionParts[2]), 0, 0, 0);
                    reminder.CollectionRouteDate = calendar.getTime();

                    // Moving back five hours from midnight puts the reminder at 19:00 the evening
                    // before collection; OffsetSeconds holds the same offset, since -5 × 3600 =
                    // -18000.
                    calendar.add(Calendar.HOUR_OF_DAY, -5);
                    reminder.ReminderDate = calendar.getTime();
                    reminder.OffsetSeconds = -18000;
                    db.put(reminder);

                    // The reminder is saved with db.put before its alarm is scheduled.
                    reminder.setNotificationAlarm(getActivity().getApplicationContext());

                }

                PreferencesHelper.setLookedUpAddress(true, getActivity());

                if (mChooseCouncil != null) {
                    EventBus.getDefault().post(new CouncilSelected(council._id));

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // This uses a different tag from the skip path,
                    // "DownloadAllAfterReminderSetup", while the replacement fragment is the same.
                    transaction.replace(R.id.container, new Download(), "DownloadAllAfterReminderSetup");
                    transaction.commit();

                    mChooseCouncil.unsetInAddressFragment();

                    mActionBar.hide();
                } else {

                    closeAddressLookup();

                }

            }
        });
    }

    /**
     * A new Picasso instance is built on each onStart with an OkHttp downloader using the
     * activity's image authenticator, and onStop shuts it down. The host must be a
     * BinovationActivity or the cast fails.
     */
    private void loadPicassoImage() {
        picasso = new Picasso.Builder(getActivity())
                .downloader(new OkHttp3Downloader(((BinovationActivity) getActivity()).imageAuthenticator()))
                .build();

        // The logo URL is a string resource prefix followed by council.Logo; the grey placeholder
        // shows until the image loads.
        picasso.load(getString(R.string.council_image_remote_path) + council.Logo)
                .placeholder(R.drawable.image_faded_logo_grey).into(councilLogo);
    }

    /**
     * Sets up the layout's own action bar for the ChooseCouncil host: council name as title, with
     * the search view, bin logo and home button removed. The back button is INVISIBLE, so it keeps
     * its space.
     */
    private void customActionBar(View v, Council c) {
        backButton = (ImageView) v.findViewById(R.id.backButton);
        homeButton = (ImageView) v.findViewById(R.id.homeButton);
        title = (TextView) v.findViewById(R.id.title);
        linearSearchView = (LinearLayout) v.findViewById(R.id.linearSearchView);
        customActionbar = (LinearLayout) v.findViewById(R.id.customActionbar);

        title.setText(c.CouncilName);
        ((ImageView) v.findViewById(R.id.bin_logo)).setVisibility(View.GONE);
        linearSearchView.setVisibility(View.GONE);
        homeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.INVISIBLE);
        customActionbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((BinovationActivity) getActivity()).sendAnalyticsView("Address Picker");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_council_address, container, false);
        mDescriptionTextView = (TextView) view.findViewById(R.id.tv_description);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
        // Built in onStart, unless it returned early for a missing council.
        if (picasso != null) {
            picasso.shutdown();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The two host types set different fields, and the rest of the fragment tests which one is
        // non-null to decide how to finish.
        if (activity instanceof ChooseCouncil) {
            mChooseCouncil = (ChooseCouncil) activity;
        } else if (activity instanceof MainActivity) {
            mMainActivity = (MainActivity) activity;
        }

        if (activity instanceof AppCompatActivity) {
            mActionBar = ((AppCompatActivity) activity).getSupportActionBar();
        }

    }

    /**
     * Runs on the main thread after an address search. Each branch first turns off the spinner and
     * enables the search button again.
     */
    public void onEventMainThread(AddressesFound event) {
        final List<com.weltevel.binovation.data.Address> addresses = event.getAddresses();
        final View view = getView();
        view.findViewById(R.id.loading).setVisibility(View.GONE);
        view.findViewById(R.id.button).setEnabled(true);

        // A single match skips the list and is shown directly, with no Cancel, since there is no
        // list to go back to.
        if (addresses.size() == 1) {
            selectAddress(addresses.get(0), false);
            return;

        }

        // When there are no results, the adapter is empty and the ListView shows list_empty, set
        // as its empty view in onStart.
        final ArrayList<Map<String, String>> addressStrings = new ArrayList<Map<String, String>>(addresses.size());
        for (com.weltevel.binovation.data.Address address : addresses) {
            Map<String, String> map = new HashMap<String, String>();
            // Each row reads as number, first line and, if not empty, second line, e.g. "12 High
            // Street, Flat 2".
            map.put("Summary", address.Number + " " + address.Address1 + (address.Address2.equals("") ? "" : ", " + address.Address2));
            addressStrings.add(map);
        }

        final View listHolder = view.findViewById(R.id.list_holder);

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), addressStrings, R.layout.list_view_address, new String[]{"Summary"}, new int[]{R.id.textView});

        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int i, long id) {
                getView().findViewById(R.id.button).setEnabled(false);
                getView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
                listHolder.setVisibility(View.GONE);

                // The detail request for the tapped address is cached for 300000 ms, which is five
                // minutes, under a key made from that address id.
                getSpiceManager().execute(new com.weltevel.binovation.network.Address.Request(addresses.get(i)._id.longValue()), "address" + addresses.get(i)._id, 300000L, new com.weltevel.binovation.network.Address.Listener(getActivity()));
            }
        });

        listHolder.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the single address fetched after a list tap. Cancel is visible here, so the user can
     * go back to the list.
     */
    public void onEventMainThread(AddressFound event) {
        final View view = getView();
        view.findViewById(R.id.button).setEnabled(true);
        view.findViewById(R.id.loading).setVisibility(View.GONE);

        selectAddress(event.getAddress(), true);
    }

    private void selectAddress(com.weltevel.binovation.data.Address address, boolean showCancel) {
        mSelectedAddress = address;

        final View view = getView();
        TextView addressBox = (TextView) view.findViewById(R.id.address_text);
        // Parts left empty are dropped so no blank lines appear. Number and first line share a
        // line, and the postcode is always the last line.
        String addressText = address.Number + " " + address.Address1 +
                (address.Address2.equals("") ? "" : "\n" + address.Address2) +
                (address.Town.equals("") ? "" : "\n" + address.Town) +
                (address.County.equals("") ? "" : "\n" + address.County) +
                "\n" + address.Postcode;

        addressBox.setText(addressText);

        view.findViewById(R.id.address_details).setVisibility(View.VISIBLE);
        view.findViewById(R.id.cancel_button).setVisibility(showCancel ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only acts when hosted by MainActivity: it removes this fragment and shows the system action
     * bar again. commitAllowingStateLoss lets the removal go through even after the host's state
     * has been saved.
     */
    private void closeAddressLookup() {
        if (mMainActivity != null) {
            PreferencesHelper.setLookedUpAddress(true, getActivity());

            FragmentTransaction transaction = mMainActivity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();

            mActionBar.show();
        }

    }
}
