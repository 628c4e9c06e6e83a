package com.weltevel.binovation.activities.stories;

import android.content.Intent;
import android.widget.Toast;

import com.weltevel.binovation.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base for screens that show a YouTube player. An initialisation failure is reported to the user,
 * with the recovery dialog when the error can be fixed, and the player is initialised again when
 * that dialog returns.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	private static final int RECOVERY_REQUEST = 1;

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
		} else {
			Toast.makeText(this, "The video player could not start: " + errorReason.toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RECOVERY_REQUEST) {
			getYouTubePlayerProvider().initialize(getString(R.string.youtube_developer_key), this);
		}
	}

	/**
	 * The view or fragment that holds the player, initialised again after a recovery.
	 */
	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
