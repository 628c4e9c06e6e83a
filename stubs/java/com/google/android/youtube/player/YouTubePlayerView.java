/*
 * Stand-in for the YouTube Android Player API player view, which is not served here. It plays
 * nothing: initialize hands the listener (on the main thread) a player that records the video it
 * is asked to cue.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private static final String TAG = "YouTubePlayerView";

    private final Player mPlayer = new Player();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationSuccess(this, mPlayer, false));
    }

    private static class Player implements YouTubePlayer {

        private String mCuedVideoId;

        @Override
        public void cueVideo(String videoId) {
            mCuedVideoId = videoId;
            Log.i(TAG, "cued video " + mCuedVideoId);
        }
    }
}
