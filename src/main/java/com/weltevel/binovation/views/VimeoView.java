/*
 * Wraps a JavaScript-enabled WebView together with a full-screen container in one frame, so the
 * page's player can go full screen inside the app's own layout. When the page asks for a custom
 * view, the chrome client moves it into the container and hides the WebView; hiding reverses this
 * and tells the player through its callback. inCustomView and hideCustomView give the host
 * activity the state and the way back out.
 */
package com.weltevel.binovation.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * WebView for the Vimeo player page. getLayout() returns the view to set as content: a frame
 * holding this WebView and a container for the player's full-screen view.
 */
public class VimeoView extends WebView {
	private FrameLayout mLayout;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private WebChromeClient mChromeClient;

	public VimeoView(Context context) {
		super(context);

		mLayout = new FrameLayout(context);
		mCustomViewContainer = new FrameLayout(context);
		mCustomViewContainer.setVisibility(View.GONE);
		// Added before the container, so the container is drawn above the WebView when both are
		// visible.
		mLayout.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mLayout.addView(mCustomViewContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		getSettings().setJavaScriptEnabled(true);
		// Links stay inside this view.
		setWebViewClient(new WebViewClient());

		mChromeClient = new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// A second request while one view is shown is turned down by telling its callback
				// it is already hidden.
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				mCustomView = view;
				mCustomViewCallback = callback;
				mCustomViewContainer.addView(view);
				mCustomViewContainer.setVisibility(View.VISIBLE);
				// Hiding the WebView leaves only the player's full-screen view on screen.
				VimeoView.this.setVisibility(View.GONE);
			}

			@Override
			public void onHideCustomView() {
				// Makes hideCustomView do nothing when no full-screen view is shown.
				if (mCustomView == null)
					return;
				mCustomViewContainer.removeView(mCustomView);
				mCustomViewContainer.setVisibility(View.GONE);
				mCustomView = null;
				// Called only after the view is removed, so the player learns it left full screen
				// once the layout is back.
				mCustomViewCallback.onCustomViewHidden();
				VimeoView.this.setVisibility(View.VISIBLE);
			}
		};
		setWebChromeClient(mChromeClient);
	}

	public FrameLayout getLayout() {
		return mLayout;
	}

	/**
	 * True while the player shows its full-screen view.
	 */
	public boolean inCustomView() {
		return mCustomView != null;
	}

	/**
	 * Goes through the chrome client so the fields and visibilities change exactly as when the
	 * page itself leaves full screen.
	 */
	public void hideCustomView() {
		mChromeClient.onHideCustomView();
	}
}
