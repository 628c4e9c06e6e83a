package com.weltevel.binovation.fragments;

import androidx.fragment.app.Fragment;

import com.weltevel.binovation.network.BinovationClient;
import com.octo.android.robospice.SpiceManager;

/**
 * Fragment that owns a SpiceManager, started and stopped with the fragment the way
 * BinovationActivity does it. Subclasses may execute requests right after super.onStart().
 */
public abstract class SpiceFragment extends Fragment {

	private SpiceManager spiceManager = new SpiceManager(BinovationClient.class);

	@Override
	public void onStart(){
		spiceManager.start(getActivity());
		super.onStart();
	}

	@Override
	public void onStop(){
		spiceManager.shouldStop();
		super.onStop();
	}

	protected SpiceManager getSpiceManager(){
		return spiceManager;
	}
}
