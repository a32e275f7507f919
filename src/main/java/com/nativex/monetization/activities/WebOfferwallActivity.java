/*
 * Hosts a web-based offer wall in a WebOfferwallWebView loaded from the URL in the launch intent,
 * with a thin horizontal progress bar laid over its top edge. A static instantiated flag keeps a
 * single instance: a duplicate launch finishes in onCreate and its onDestroy returns early. The
 * web view reports load progress and close or feedback events through the two listener fields;
 * progress from 1 to 99 moves the bar, while any other value records a StatsD timing and hides it.
 * The offer-wall type extra picks the StatsD key, and the action type extra names the result
 * cancelled in onCreate and completed in onDestroy.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nativex.common.StatsDManager;
import com.nativex.monetization.custom.views.WebOfferwallWebView;
import com.nativex.monetization.interfaces.OnWebOfferwallEvent;
import com.nativex.monetization.listeners.OnWebViewProgressChanged;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.util.SupportMailData;

public class WebOfferwallActivity extends Activity
{
	/**
	 * Values of EXTRA_OFFERWALL_TYPE; each picks a StatsD key, and any other value records no
	 * timing.
	 */
	public static final int TYPE_NON_REWARD_WEB_OFFERWALL = 0;
	public static final int TYPE_REWARD_WEB_OFFERWALL = 1;
	public static final String EXTRA_OFFERWALL_TYPE = "offerwallType";
	public static final String EXTRA_ACTION_TYPE = "actionType";

	/**
	 * Id given to the web view so the progress bar can align to its top.
	 */
	public static final int LAYOUT_WEBVIEW_ID = 344324;
	/**
	 * Height in pixels of the progress bar laid over the page.
	 */
	public static final int PROGRESS_BAR_HEIGHT = 7;

	/**
	 * Set by the first instance's onCreate and cleared by its onDestroy.
	 */
	private static boolean instantiated = false;

	private String url;
	private WebOfferwallWebView webView;
	private ProgressBar progressBar;
	private RelativeLayout layout;
	private int actionType = 0;
	private int offerwallType = 0;

    /**
     * Back closes the wall only when the web view has no history to return to; otherwise this
     * method does nothing.
     */
    public void onBackPressed()
    {
    	if(!webView.canGoBack())
    		finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// These run before the guard, so a duplicate launch also marks the wall open and cancels
		// the callback for its action type.
		SDKResultManager.setWebOfferwallOpen(true);
		super.onCreate(savedInstanceState);
		MonetizationSharedDataManager.setContext(getApplicationContext());

		actionType = getIntent().getIntExtra(EXTRA_ACTION_TYPE, 0);
		SDKResultManager.cancelCallback(actionType);

		DensityManager.getDeviceScreenSize(this);
		MonetizationSharedDataManager.checkTheme();

		if(instantiated)
		{
			finish();
		}
		else
		{
			instantiated = true;

			url = getIntent().getStringExtra("WebDiscoveryWallUrl");
			offerwallType = getIntent().getIntExtra(EXTRA_OFFERWALL_TYPE, 0);

			// Initialize Layout
			layout = new RelativeLayout(this);

			webView = new WebOfferwallWebView(this);
			// Max 100 matches the 0 to 100 range of the progress callback.
			progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setMax(100);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			webView.setLayoutParams(lp);
			webView.setId(LAYOUT_WEBVIEW_ID);
			webView.setBackgroundColor(Color.WHITE);
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, PROGRESS_BAR_HEIGHT);
			// Aligned to the web view's top and added after it, so the bar is drawn over the page.
			progressParams.addRule(RelativeLayout.ALIGN_TOP, LAYOUT_WEBVIEW_ID);
			progressBar.setLayoutParams(progressParams);

			// Add layout
			layout.addView(webView);
			layout.addView(progressBar);

			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.FILL_PARENT;

			setContentView(layout, params);

			// Setup web offer wall
			webView.setOnProgressChangedListener(onProgressChanged);
			webView.setOnCloseOfferwall(onOfferwallCloseListener);
			webView.setOfferwallUrl(url);

			// Statsd delta time between begin and finish requesting WebDiscoveryWall
			switch (offerwallType)
			{
				case TYPE_NON_REWARD_WEB_OFFERWALL:
				{
					StatsDManager.timestamp("NonRewardWebDiscoveryWall");
					break;
				}
				case TYPE_REWARD_WEB_OFFERWALL:
				{
					StatsDManager.timestamp("RewardWebDiscoveryWall");
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// A duplicate, which finished in onCreate without a web view, leaves the guard and the
		// result of the wall still open alone.
		if (webView == null)
		{
			super.onDestroy();
			return;
		}
		instantiated = false;
		if (webView != null)
		{
			// The close listener is detached before destroying the web view so no close event
			// reaches this activity during teardown.
			webView.setOnCloseOfferwall(null);
			webView.destroy();
			webView = null;
		}

		if(layout != null)
		{
			layout.removeAllViews();
			layout = null;
		}

		// The result is completed and a session created before super.onDestroy; the open flag and
		// theme are reset after it.
		SDKResultManager.actionCompleteStandardDelay(actionType, true);
		SessionManager.createSession();

		super.onDestroy();
		
		SDKResultManager.setWebOfferwallOpen(false);
		ThemeManager.reset();
	}

	@Override
	public void onLowMemory()
	{
		ImageCacheManager.getInstance().releaseLater();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Every pause ends the session; onResume creates a new one.
		SessionManager.endSession();

		if(isFinishing())
		{
			ImageCacheManager.getInstance().releaseLater();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SessionManager.createSession();
		// The web view is told of each resume when it exists.
		if(webView != null)
		{
			webView.onActivityResume();
		}
		ImageCacheManager.getInstance().stopReleasingCache();
	}

	// Web offer wall listener
	private OnWebOfferwallEvent onOfferwallCloseListener = new OnWebOfferwallEvent()
	{
		// A close request from the page finishes the activity, and onDestroy then completes the
		// result.
		public void closeOfferwall()
		{
			WebOfferwallActivity.this.finish();
		}

		// Feedback builds the support mail data and sends it using this activity.
		public void sendFeedback()
		{
			SupportMailData mailData = new SupportMailData();
			mailData.sendEmail(WebOfferwallActivity.this);
		}
	};

	private OnWebViewProgressChanged onProgressChanged = new OnWebViewProgressChanged()
	{
		public void progressChanged(WebView view, int progress)
		{
			// E.g. progress 45 shows the bar at 45; 0 or 100 records the time and hides the bar,
			// on every such callback.
			if (progress > 0 && progress < 100)
			{
				if (progressBar != null)
				{
					progressBar.setVisibility(ProgressBar.VISIBLE);
					progressBar.setProgress(progress);
				}
			}
			else
			{
				// Statsd report time web offerwall
				switch (offerwallType)
				{
					case TYPE_NON_REWARD_WEB_OFFERWALL:
					{
						StatsDManager.recordTime("NonRewardWebDiscoveryWall");
						break;
					}
					case TYPE_REWARD_WEB_OFFERWALL:
					{
						StatsDManager.recordTime("RewardWebDiscoveryWall");
						break;
					}
					default:
						break;
				}
				// Hide progress bar
				if (progressBar != null)
				{
					progressBar.setProgress(0);
					progressBar.setVisibility(ProgressBar.GONE);
				}
			}
		}
	};
}
