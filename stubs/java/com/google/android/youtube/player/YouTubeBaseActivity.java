/*
 * Stand-in for the YouTube Android Player API base activity, which is not served here. The player
 * view needs nothing from its activity, so this is a plain Activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
