/*
 * Shows the reward history screen: onCreate builds a HistoryLayout inside a RelativeLayout and
 * wires its close and reward buttons, and onResume either downloads the history or, after a
 * rotation, only redraws what is already loaded. The history held by HistoryManager outlives the
 * screen, because onDestroy queues a purge on the shared static HistoryPurger and a
 * HistoryActivity resumed within the next five seconds cancels it. onPause ends the server session
 * and onResume opens a new one. SDKResultManager's history-open flag is set from onCreate until
 * onDestroy.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.nativex.common.Log;
import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.HistoryManager;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.ui.DeviceScreenSize;
import com.nativex.monetization.ui.HistoryLayout;
import com.nativex.monetization.ui.MainLayoutParams;

public class HistoryActivity extends Activity
{
	/**
	 * Key under which the current orientation is saved, read back by the next instance's onCreate
	 * to detect a rotation.
	 */
	public static final String KEY_ORIENTATION = "orientation";
	private RelativeLayout mainLayout = null;
	private HistoryLayout history = null;
	/**
	 * True when this instance was recreated in a different orientation, so onResume redraws the
	 * loaded history instead of downloading it again.
	 */
	private boolean orientationChange = false;
	/**
	 * 1000 * 5 = 5000 ms between the screen's destruction and the purge of the cached history.
	 */
	private static final int PURGE_CYCLE = 1000 * 5;
	/**
	 * Static so a single pending purge is shared across instances: a later instance's onResume can
	 * cancel the message queued by an earlier instance's onDestroy.
	 */
	private static HistoryPurger purger = null;
	/**
	 * Only message code the purger acts on; onResume removes pending messages with this code.
	 */
	private static final int MSG_PURGE = 4214;

	/**
	 * Assigns mainLayout and history, so it must run before setContentView(mainLayout) and before
	 * any lifecycle method that touches history.
	 */
	private void createLayout()
	{
		DeviceScreenSize screenSize = DensityManager.getDeviceScreenSize(this);
		MonetizationSharedDataManager.checkTheme();
        mainLayout = new RelativeLayout(this);

        history = new HistoryLayout(this,screenSize);

		mainLayout.addView(history);
		setHistoryLayout(screenSize);

		history.setOnCloseClick(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		history.setOnRewardClick(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The reward button opens the offer wall and closes the history, so the two
				// screens are never left stacked.
				ActivityManager.startOfferWallActivity(HistoryActivity.this);
				finish();
			}
		});
	}

	private void setHistoryLayout(DeviceScreenSize screenSize)
	{
		MainLayoutParams params = new MainLayoutParams(this, screenSize);
		history.setLayoutParams(params);
	}

	/**
	 * Only called when the activity handles the configuration change itself instead of being
	 * recreated; the screen size is recomputed so the params fit the new dimensions.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		setHistoryLayout(DensityManager.getDeviceScreenSize(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MonetizationSharedDataManager.setContext(getApplicationContext());
		// The open flag is set and the pending offer-wall callback cancelled for as long as the
		// history is up; clearing the offer wall's guard keeps a wall started from the reward
		// button from being finished as a duplicate.
		SDKResultManager.setHistoryOpen(true);
		SDKResultManager.cancelCallback(SDKResult.TYPE_NATIVE_OFFERWALL);
		OfferwallActivity.instantiated = false;
		createLayout();
		setContentView(mainLayout);

		// A purger left over from an earlier instance is reused, with any pending purge left for
		// onResume to remove.
		if(purger == null)
		{
			purger = new HistoryPurger();
		}

		int orientation = getResources().getConfiguration().orientation;

		if (savedInstanceState == null)
		{
			savedInstanceState = new Bundle();
		}
		else
		{
			// The default -100 matches no orientation value, so a bundle without the key also
			// counts as a change; e.g. saved 1 (portrait) against current 2 (landscape) gives
			// true.
			orientationChange = savedInstanceState.getInt(KEY_ORIENTATION, -100) != orientation;
		}

		// This writes into the bundle passed to onCreate; onSaveInstanceState stores the
		// orientation in the one the system keeps.
		savedInstanceState.putInt(KEY_ORIENTATION, orientation);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_ORIENTATION, getResources().getConfiguration().orientation);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Failures here are ignored so the purge, session and result steps below still run.
		try
		{
			history.release();
			ImageCacheManager.getInstance().releaseLater();
			mainLayout.removeAllViews();
		}
		catch (Exception e)
		{
		}
		if(purger != null)
		{
			// E.g. destroyed at time t, the history is cleared at t + 5000 ms unless another
			// HistoryActivity resumes first.
			purger.sendEmptyMessageDelayed(MSG_PURGE, PURGE_CYCLE);
		}

		ThemeManager.reset();
		SessionManager.createSession();
		SDKResultManager.setHistoryOpen(false);
		SDKResultManager.actionCompleteStandardDelay(SDKResult.TYPE_NATIVE_OFFERWALL, true);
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
		// Every pause ends the server session; onResume opens a new one.
		ServerRequestManager.getInstance().endSession();

		if(isFinishing())
		{
			ImageCacheManager.getInstance().releaseLater();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (purger != null)
		{
			// Cancels a purge queued by a previous instance's onDestroy, keeping the cached
			// history.
			purger.removeMessages(MSG_PURGE);
		}
		MonetizationSharedDataManager.setContext(getApplicationContext());

		// Without the shared manager the screen cannot load, so queued requests are cancelled and
		// it closes.
		if (!MonetizationSharedDataManager.isManagerInstantiated())
		{
			AsyncTaskManager.cancelRequests();
			finish();
		}
		else
		{
			ServerRequestManager.getInstance().createSession();
			ImageCacheManager.getInstance().stopReleasingCache();

			Log.d("HistoryActivity: History is being refreshed");

			// After a rotation the history is redrawn from memory; otherwise it is downloaded
			// again.
			if(orientationChange)
			{
				history.refresh();
			}
			else
			{
				history.downloadHistory();
			}
		}
	}

	protected void onStart()
	{
		super.onStart();
	}

	private static class HistoryPurger extends Handler
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_PURGE)
			{
				// Clearing the static reference after the purge makes the next onCreate create a
				// fresh handler.
				HistoryManager.getInstance().clear();
				purger = null;
			}
		}
	}
}
