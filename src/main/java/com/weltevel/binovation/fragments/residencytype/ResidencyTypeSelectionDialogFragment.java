/*
 * Shows a dialog that cannot be cancelled, with a house option and an apartment option. It
 * highlights the option matching the type passed in, and when the user taps an option it stores
 * that type through ResidencyTypeHelper and closes. newInstance puts the starting type into the
 * arguments and onCreate reads it back. onViewCreated maps each type key to its image view, so the
 * shared click listener and onSelectionChanged both walk that one map. A tap repaints the options
 * and then replaces any pending timer with one that dismisses the dialog after 100 ms. onDestroy
 * cancels whichever timer is current.
 */
package com.weltevel.binovation.fragments.residencytype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.weltevel.binovation.R;
import com.weltevel.binovation.helpers.ResidencyTypeHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ResidencyTypeSelectionDialogFragment extends DialogFragment {
    /**
     * Tag that callers pass to show(), as WhatGoesWhere does.
     */
    public static final String RESIDENCY_TYPE_SELECTION_FRAGMENT = "ResidencyTypeSelectionFragment";
    private static final String SELECTED_RESIDENCY_TYPE = "SelectedResidencyType";
    private ImageView mHouseOption;
    private ImageView mApartmentOption;

    /**
     * Keys are the stored type strings "House" and "Apartment". The map is filled in onViewCreated
     * before the first call to onSelectionChanged.
     */
    private HashMap<String, ImageView> mControlsMap;
    private String mSelectedResidencyType;
    /**
     * Created with the instance even if no tap ever happens. Each tap cancels it and builds a new
     * one, because a cancelled Timer throws if asked to schedule again.
     */
    private Timer selectionTimer = new Timer();

    public static ResidencyTypeSelectionDialogFragment newInstance(String selectedResidencyType) {
        ResidencyTypeSelectionDialogFragment fragment = new ResidencyTypeSelectionDialogFragment();
        Bundle args = new Bundle();
        args.putString(SELECTED_RESIDENCY_TYPE, selectedResidencyType);
        fragment.setArguments(args);
        return fragment;
    }

    public ResidencyTypeSelectionDialogFragment() {
        mControlsMap = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSelectedResidencyType = getArguments().getString(SELECTED_RESIDENCY_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and touches outside the dialog do nothing. Only a tap on an option closes
        // it, through the timer.
        setCancelable(false);
        return inflater.inflate(R.layout.fragment_residency_type_selection,container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks for the key whose view is the tapped one. A view not in the map leaves
                // both the field and the stored value unchanged.
                for (Map.Entry<String, ImageView> controlEntry : mControlsMap.entrySet()) {
                    if (controlEntry.getValue().equals(view)) {
                        mSelectedResidencyType = controlEntry.getKey();
                        ResidencyTypeHelper.setCurrentSelectedResidencyType(getActivity(), mSelectedResidencyType);
                    }
                }
                onSelectionChanged();
                selectionTimer.cancel();
                selectionTimer = new Timer();
                selectionTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The app may have been left within the 100 ms and its state saved.
                        dismissAllowingStateLoss();
                        selectionTimer.cancel();
                    }
                },100);
            }
        };

        mHouseOption = (ImageView) view.findViewById(R.id.residency_type_house);
        mApartmentOption = (ImageView) view.findViewById(R.id.residency_type_apartment);
        mControlsMap.put("House", mHouseOption);
        mControlsMap.put("Apartment",mApartmentOption);

        for(Map.Entry<String, ImageView> controlEntry : mControlsMap.entrySet()) {
            controlEntry.getValue().setOnClickListener(listener);
        }

        onSelectionChanged();
    }



    private void onSelectionChanged() {
        for(Map.Entry<String, ImageView> controlEntry : mControlsMap.entrySet()) {
            // A null or unknown selected type matches no key, so both options are drawn
            // unselected.
            if (controlEntry.getKey().equals(mSelectedResidencyType)) {
                setSelected(controlEntry.getValue());
            }
            else {
                setUnSelected(controlEntry.getValue());
            }
        }

        if ("House".equals(mSelectedResidencyType)) {
            setSelected(mHouseOption);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer made with the instance or by the last tap would keep its thread.
        selectionTimer.cancel();
    }

    private void setSelected(ImageView imageView) {
        imageView.setColorFilter(null);
        imageView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.residency_selected));
    }

    private void setUnSelected(ImageView imageView) {
        // Unselected options get the deselected tint, and setSelected removes it again with a null
        // filter.
        imageView.setColorFilter(getActivity().getResources().getColor(R.color.residency_deselected));
        imageView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.residency_unselected));
    }
}
