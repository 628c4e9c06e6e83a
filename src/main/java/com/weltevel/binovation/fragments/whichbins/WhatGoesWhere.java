/*
 * Shows the current council's logo and a pager of bins filtered by the stored residency type. When
 * the council allows it, it also shows a control that opens the residency type dialog. The council
 * comes from newInstance or else from the hosting MainActivity, and because the fragment is
 * retained it keeps the council across view rebuilds. Between onStart and onStop the fragment
 * listens for CouncilUpdated events and for changes to the app's preferences. Either one refreshes
 * the residency image and sets a new pager adapter built from a fresh bin query. Each view gets
 * its own Picasso instance, which is shut down in onDestroyView.
 */
package com.weltevel.binovation.fragments.whichbins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.whichbins.CategoriesList;
import com.weltevel.binovation.data.Bin;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Council;
import com.weltevel.binovation.events.CouncilUpdated;
import com.weltevel.binovation.fragments.residencytype.ResidencyTypeSelectionDialogFragment;
import com.weltevel.binovation.helpers.ResidencyTypeHelper;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * The Container of Bins
 * Contains a Pagerview with the Bins inside
 */
public class WhatGoesWhere extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = "WhatGoesWhere";

    private Council mCouncil;
    private ViewPager mBinsPager;
    private ImageView mResidencyTypeSelection;
    private LinearLayout mResidencyLayout;
    private TextView mResidencyText;
    Picasso picasso;
    private LinearLayout mSwipeLeft;
    private LinearLayout mSwipeRight;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance keeps mCouncil across configuration changes, which is why the
        // council is fetched only while the field is still null.
        setRetainInstance(true);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_whichbins_what_goes_where, container, false);

        if (mCouncil == null) {
            mCouncil = getMainActivity().getCouncil();
        }
        loadPicassoImage();

        //Enables user to change between 'House' and 'Apartment'
        mResidencyTypeSelection = (ImageView) layout.findViewById(R.id.residency_type_selection);
        mResidencyLayout = (LinearLayout) layout.findViewById(R.id.ll_home_apartment);
        mResidencyText = (TextView) layout.findViewById(R.id.tv_residency);

        mResidencyTypeSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens with the currently stored type highlighted.
                ResidencyTypeSelectionDialogFragment fragment = ResidencyTypeSelectionDialogFragment.newInstance(ResidencyTypeHelper.getCurrentSelectedResidencyType(getMainActivity()));

                fragment.show(getFragmentManager(), ResidencyTypeSelectionDialogFragment.RESIDENCY_TYPE_SELECTION_FRAGMENT);
            }
        });

        updateResidencyImage();

        // Council logo
        ImageView councilImage = (ImageView) layout.findViewById(R.id.councilLogo);

        // The logo URL is the council_image_remote_path string followed by the council's Logo
        // value.
        picasso.load(getString(R.string.council_image_remote_path) + mCouncil.Logo)
                .placeholder(R.drawable.image_faded_logo_grey)
                .into(councilImage);

        mBinsPager = (ViewPager) layout.findViewById(R.id.binsPager);
        BinsPagerAdapter adapter = new BinsPagerAdapter(getBinsForResidencyType());
        mBinsPager.setAdapter(adapter);

        return layout;
    }

    private void loadPicassoImage(){
        // Works only with a MainActivity host, whose authenticator is used for every image this
        // view loads.
        OkHttp3Downloader downloader = new OkHttp3Downloader(getMainActivity().imageAuthenticator());
        this.picasso = new Picasso.Builder(getActivity()).downloader(downloader).build();
    }

    @Override
    public void onStart(){
        super.onStart();

        // CouncilUpdated events and preference changes reach this fragment only between onStart
        // and onStop.
        EventBus.getDefault().register(this);
        SharedPreferences prefs = getMainActivity().getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(WhatGoesWhere.this);
    }

    @Override
    public void onStop(){
        super.onStop();
        EventBus.getDefault().unregister(this);

        SharedPreferences prefs = getMainActivity().getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The retained fragment builds a new image loader for each view.
        picasso.shutdown();
    }

    /**
     * The cast throws ClassCastException under any other host and yields null while the fragment
     * is detached.
     */
    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Pages come from a fixed bin list. When the filter changes, a new adapter replaces this one
     * instead of notifying it.
     */
    public class BinsPagerAdapter extends PagerAdapter {

        private final LayoutInflater mInflater;
        private final List<Bin> mBins;

        public BinsPagerAdapter(List<Bin> bins) {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mBins = bins;
        }

        @Override
        public int getCount() {
            return mBins.size();
        }


        @Override
        public void setPrimaryItem(final ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are matched by the Bin set as each layout's tag in instantiateItem, compared
            // with that tag's equals.
            return view.getTag().equals(((View) o).getTag());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Bin bin = mBins.get(position);
            // Inflated without a parent; the layout is added to the container further down.
            LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.sample_bin_in_list, null);

            ImageView binImage = (ImageView) layout.findViewById(R.id.binImage);
            binImage.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), CategoriesList.class);
                    intent.putExtra("binId", bin._id);
                    startActivity(intent);
                }
            });
            // A non-empty Image value is loaded from the bin_image_remote_path string followed by
            // that value.
            if (bin.Image != null && !bin.Image.equals("")) {
                String imagePath = getString(R.string.bin_image_remote_path) + bin.Image;
                picasso.load(imagePath)
                        .into(binImage);
            } else {
                // Fall back to using local drawable
                String drawableName = bin.getBinDrawableName();
                // getIdentifier returns 0 when no drawable has that name, and in that case the
                // image is left empty.
                int binImageResource = getResources().getIdentifier(drawableName, "drawable", getActivity().getPackageName());
                if (binImageResource > 0) {
                    picasso.load(binImageResource).into(binImage);
                }
            }

            TextView binName = ((TextView) layout.findViewById(R.id.binName));
            binName.setText(bin.Name);
            binImage.setContentDescription(bin.Name);

            // Set the colour of the terminology to match the colour of the bin
            try {
                // If the colour cannot be parsed, the raw Colour value is logged between bars and
                // the name keeps its layout colour.
                binName.setTextColor(bin.getBinTextColour());
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Colour could not be parsed |" + bin.Colour + "| - illegal Argument Exception");
            } catch (StringIndexOutOfBoundsException e) {
                Log.e(TAG, "Colour could not be parsed |" + bin.Colour + "| - String out of bounds Exception");
            }

            Log.d(TAG, TAG + "Resuming AddingFragment");


            // The tag set here is what isViewFromObject compares.
            layout.setTag(bin);
            container.addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ViewGroup) object);
        }
    }

    /**
     * The council is set on the field, not through arguments. An instance the system recreates
     * therefore reaches onCreateView with a null council and takes it from MainActivity instead.
     */
    public static WhatGoesWhere newInstance(Council council) {
        WhatGoesWhere whatGoesWhere = new WhatGoesWhere();
        whatGoesWhere.mCouncil = council;

        return whatGoesWhere;
    }

    /**
     * EventBus calls this on the main thread for CouncilUpdated posts while the fragment is
     * registered. The activity is asked to reset its council before the council is read again.
     */
    public void onEventMainThread(CouncilUpdated event){
        getMainActivity().resetCouncil();
        // pick up the newly changed council
        mCouncil = getMainActivity().getCouncil();
        refreshResidencyTypeSection();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any changed key triggers the refresh as long as a residency type is stored; a missing or
        // empty value skips it.
        String selectedResidencyType = sharedPreferences.getString("SelectedResidencyType", "");
        if (!TextUtils.isEmpty(selectedResidencyType)) {
            refreshResidencyTypeSection();
        }
    }

    /**
     * Requires the views built in onCreateView. A new adapter replaces the old one so the pager
     * shows the re-filtered bins.
     */
    private void refreshResidencyTypeSection() {
        updateResidencyImage();
        BinsPagerAdapter adapter = new BinsPagerAdapter(getBinsForResidencyType());
        mBinsPager.setAdapter(adapter);
    }

    private void updateResidencyImage() {
        // The controls are shown only when the flag is 1. Any value other than "House", including
        // an empty one, shows the apartment text.
        if (mCouncil.EnableChangeResidencyType == 1) {
            mResidencyTypeSelection.setVisibility(View.VISIBLE);
            mResidencyLayout.setVisibility(View.VISIBLE);

            String residencyType = ResidencyTypeHelper.getCurrentSelectedResidencyType(getMainActivity());
            if(residencyType.equalsIgnoreCase("House")) {
                mResidencyText.setText(getString(R.string.house));
            }
            else {
                mResidencyText.setText(getString(R.string.apartment));
            }
            // A result of 0 or less leaves the current image in place.
            int residencyImage = ResidencyTypeHelper.getResidencyImage(residencyType);
            if (residencyImage > 0) {
                mResidencyTypeSelection.setImageDrawable(getMainActivity().getResources().getDrawable(residencyImage));
            }
        }

    }

    private List<Bin> getBinsForResidencyType() {
        // Bins come sorted by SortOrder and are filtered in memory; list() closes the cursor once
        // read. The selected type is read again for each bin.
        Iterator<Bin> binIterator = CupboardFactory.cupboard().withContext(getActivity()).query(ContentProvider.getUriForTable("Bin"), Bin.class)
                .orderBy("SortOrder").list().iterator();
        List<Bin> curBinList = new ArrayList<>();
        while (binIterator.hasNext()) {
            Bin bin = binIterator.next();
            if (bin.isAvailableForSelectedResidencyType((ResidencyTypeHelper.getCurrentSelectedResidencyType(getMainActivity())))) {
                curBinList.add(bin);
            }
        }

        return curBinList;
    }
}
