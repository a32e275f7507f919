/*
 * Shows the native offer wall and allows one instance at a time through the static instantiated
 * flag: a second launch finishes in onCreate without building views. The first instance builds an
 * OfferwallLayout, wires its history and close buttons, and on each resume either downloads offers
 * in a new server session or, after a rotation, only redraws them. Offers and the selected
 * currency outlive the screen, because onDestroy queues a purge on the shared static handler and a
 * resume within five seconds cancels it. HistoryActivity clears the instance flag when it opens.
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
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.ui.DeviceScreenSize;
import com.nativex.monetization.ui.MainLayoutParams;
import com.nativex.monetization.ui.OfferwallLayout;

public class OfferwallActivity extends Activity
{
	private DeviceScreenSize screenSize;
	private RelativeLayout offerwallLayout = null;
	private OfferwallLayout offerwall = null;
    /**
     * True when recreated in a different orientation; read and reset by onResume.
     */
    private boolean orientationChange = false;

    /**
     * Package-visible so HistoryActivity can clear it; set by the first instance's onCreate and
     * cleared by that instance's onDestroy.
     */
    protected static boolean instantiated = false;
    private static final String KEY_ORIENTATION = "orientation";

    /**
     * 1000 * 5 = 5000 ms between destruction and the purge of offers and currency.
     */
    private static final int OFFERS_PURGE_CYCLE = 1000 * 5;
	/**
	 * Static so a resume of any later instance can cancel a purge queued by an earlier one.
	 */
	private static OffersPurgerHandler purgeHandler = null;
	private static final int MSG_PURGE_OFFERS = 33003;

	/**
	 * Uses the screen size captured in onCreate; it is not recomputed on a configuration change.
	 */
	private void setLayoutParams()
	{
		MainLayoutParams params = new MainLayoutParams(this, this.screenSize);
        offerwall.setLayoutParams(params);
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d("OfferwallActivity: configuration changed");

        setLayoutParams();
	}

    protected void onCreate(Bundle savedInstanceState)
	{
		// These run before the guard, so a duplicate launch also marks the wall open and cancels
		// its pending callback.
		SDKResultManager.setNativeOfferwallOpen(true);
        SDKResultManager.cancelCallback(SDKResult.TYPE_NATIVE_OFFERWALL);
		super.onCreate(savedInstanceState);

        MonetizationSharedDataManager.setContext(getApplicationContext());

        if(instantiated)
        {
            // A duplicate finishes here with offerwall still null, which onDestroy uses to skip
            // the wall's cleanup.
            finish();
        }
        else
        {
            if(purgeHandler == null)
            {
                purgeHandler = new OffersPurgerHandler();
            }

            int orientation = getResources().getConfiguration().orientation;

            if (savedInstanceState != null)
            {
                // The default -100 matches no orientation, so a missing key counts as a change;
                // e.g. saved 1 against current 2 gives true.
                orientationChange = savedInstanceState.getInt(KEY_ORIENTATION, -100) != orientation;
            }
            else
            {
                savedInstanceState = new Bundle();
            }

            savedInstanceState.putInt(KEY_ORIENTATION, orientation);

            // The guard is set before the views are built, so a launch arriving meanwhile is
            // treated as a duplicate.
            instantiated = true;
            this.screenSize = DensityManager.getDeviceScreenSize(this);
            MonetizationSharedDataManager.checkTheme();


            offerwallLayout = new RelativeLayout(this);
            offerwall = new OfferwallLayout(this, screenSize);
            offerwall.setRewardsSelected();
            setLayoutParams();

            offerwallLayout.addView(offerwall);
            setContentView(offerwallLayout);

            offerwall.setHistoryListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // The wall finishes after starting the history; HistoryActivity's onCreate
                    // clears the guard.
                    ActivityManager.startHistoryActivity(OfferwallActivity.this);
                    finish();
                }
            });

            offerwall.setCloseListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    finish();
                }
            });
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_ORIENTATION, getResources().getConfiguration().orientation);
	}

	protected void onDestroy()
	{
		// A duplicate, which finished in onCreate without building views, leaves the guard, the
		// purge and the result of the wall still showing alone.
		if(offerwall == null)
		{
			super.onDestroy();
			return;
		}
        // Clearing the guard lets the next launch build a new wall.
        instantiated = false;
		super.onDestroy();
		if(offerwall != null)
			offerwall.release();

		SessionManager.createSession();
        if(purgeHandler != null)
		{
			// Offers are purged 5000 ms after destruction unless another wall resumes first.
			purgeHandler.sendEmptyMessageDelayed(MSG_PURGE_OFFERS, OFFERS_PURGE_CYCLE);
		}

		ThemeManager.reset();
		SDKResultManager.setNativeOfferwallOpen(false);
		SDKResultManager.actionCompleteStandardDelay(SDKResult.TYPE_NATIVE_OFFERWALL, true);
	}


	@Override
	public void onLowMemory()
	{
		ImageCacheManager.getInstance().releaseLater();
	}

	protected void onPause()
	{
		super.onPause();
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
        MonetizationSharedDataManager.setContext(getApplicationContext());

		// Cache release is stopped even when the manager check below closes the screen.
		ImageCacheManager.getInstance().stopReleasingCache();
		if (!MonetizationSharedDataManager.isManagerInstantiated())
		{
			AsyncTaskManager.cancelRequests();
			finish();
		}
		else
		{
            // After a rotation the loaded offers are redrawn without a new session; otherwise a
            // session is opened and offers downloaded.
            if(orientationChange)
            {
                offerwall.refresh();
            }
            else
            {
                ServerRequestManager.getInstance().createSession();
                offerwall.downloadOffers();
            }
			if(purgeHandler != null)
			{
				// The pending purge is cancelled only in this branch, so a wall that closes for
				// lack of the manager leaves it queued.
				purgeHandler.removeMessages(MSG_PURGE_OFFERS);
			}
            // Reset so a later resume in the same orientation downloads offers again.
            orientationChange = false;
		}
	}


	private static class OffersPurgerHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == MSG_PURGE_OFFERS)
			{
				// The purge clears the offers, releases the selected currency and drops the
				// handler so the next onCreate makes a new one.
				OfferManager.getInstance().clear();
				SelectedCurrencyManager.getInstance().release();
				purgeHandler = null;
			}
		}
	}
}
