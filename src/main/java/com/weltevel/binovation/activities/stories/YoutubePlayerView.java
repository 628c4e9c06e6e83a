/*
 * Plays a YouTube video named by the videoUrl extra. onCreate initializes the player view with the
 * developer key from resources and passes this activity as the listener. On successful
 * initialization the video is cued, not started, using the id parsed by getYoutubeVideoId. A
 * restored player is left as it was. getYouTubePlayerProvider returns that same view to the base
 * class.
 */
package com.weltevel.binovation.activities.stories;

import android.content.Intent;
import android.os.Bundle;

import com.weltevel.binovation.R;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubePlayerView extends YouTubeFailureRecoveryActivity {

	private String mVideoUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.youtube_playerview);

		Intent intent = getIntent();
		
		mVideoUrl = intent.getStringExtra("videoUrl");
		YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		youTubeView.initialize(getString(R.string.youtube_developer_key), this);

	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		if (!wasRestored) {
			player.cueVideo(getYoutubeVideoId(mVideoUrl));
		}
	}

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}
	
	public static String getYoutubeVideoId(String youtubeUrl)
    {
        String video_id="";
        if (youtubeUrl != null && youtubeUrl.trim().length() > 0 && youtubeUrl.trim().startsWith("http"))
        {

            String expression = "((youtu.be/)|(v/)|(/u/w/)|(embed/)|(watch\\?))\\??v?=?([^#&\\?]{11})";
            CharSequence input = youtubeUrl.trim();
            Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(input);
            if (matcher.find()){
            	video_id = matcher.group(7);
            }
        }
        return video_id;
    }


}
