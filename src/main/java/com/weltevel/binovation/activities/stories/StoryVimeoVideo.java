/*
 * Plays a Vimeo video in a VimeoView. The first run of digits after a slash in the videoUrl extra
 * is taken as the video id, and the player page for that id is loaded. The screen finishes when
 * the extra is missing or has no such number. Pausing loads a blank page, and back while a custom
 * view is showing hides it and finishes.
 */
package com.weltevel.binovation.activities.stories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.weltevel.binovation.views.VimeoView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoryVimeoVideo extends Activity {
	private VimeoView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String videoUrl = intent.getStringExtra("videoUrl");
		mWebView = new VimeoView(this);

		if (videoUrl == null) {
			finish();
		} else {
				Pattern pattern = Pattern.compile("/([0-9]+)");
		        Matcher matcher = pattern.matcher(videoUrl);
				if (matcher.find()) {
				    String videoId = matcher.group(1);
				    mWebView.loadUrl("http://player.vimeo.com/video/" + videoId);
				    setContentView(mWebView.getLayout());
				} else {
					finish();
				}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		mWebView.saveState(savedInstanceState);
	}

	// Load a blank page and pause the currently loaded page
	@Override
	public void onPause() {
		super.onPause();
		// Replacing the page with blank content stops playback when the screen is paused.
		mWebView.loadData("", "text/html", "utf-8");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Detect when the back button is pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.inCustomView()) {
				mWebView.hideCustomView();
				// Steps back two history entries before finishing; super.onKeyDown still runs
				// afterwards for every key.
				mWebView.goBackOrForward(-2);
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
