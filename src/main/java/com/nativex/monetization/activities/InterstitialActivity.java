package com.nativex.monetization.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.nativex.monetization.nonreward.Interstitial;

/**
 * Shows a page full screen: a non-reward interstitial ad (its HTML given) or an SDK page by URL.
 * The page's dismiss link closes it.
 */
public class InterstitialActivity extends Activity {

	public static final String EXTRA_URL = "InterstitialUrl";
	public static final String EXTRA_BACKGROUND_COLOR = "InterstitialBackgroundColor";
	public static final String EXTRA_BODY = "InterstitialBody";

	private Interstitial interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra(EXTRA_URL);
		String body = getIntent().getStringExtra(EXTRA_BODY);

		// A missing color extra gives 0.
		interstitial = new Interstitial(this, getIntent().getIntExtra(EXTRA_BACKGROUND_COLOR, 0));
		// Only the ad reports its dismiss and clicks to the app.
		interstitial.setProcessSDKEvents(body != null);
		interstitial.setOnDismissListener(new Interstitial.OnDismiss() {
			@Override
			public void onDismiss(WebView view) {
				finish();
			}
		});
		if (body != null) {
			// The url is the base for the body's relative links.
			interstitial.loadDataWithBaseURL(url, body, "text/html", "UTF-8", null);
		} else {
			interstitial.loadUrl(url);
		}
		setContentView(interstitial);
	}

	@Override
	protected void onDestroy() {
		// The web view is destroyed before super.onDestroy.
		interstitial.destroy();
		super.onDestroy();
	}
}
