/*
 * Static entry points that pass the app's calls on to the SDK's managers. initialize stores the
 * application context and inputs in MonetizationSharedDataManager, and the session, request and
 * offer wall calls and ServerConfig read them later, so it has to come first. Sessions go through
 * SessionManager, while currency and the featured offer go through ServerRequestManager. release
 * drops the listeners, the banner and the preferences manager.
 */
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;

import com.nativex.common.Log;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.activities.WebOfferwallActivity;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.OnSDKResult;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.manager.SharedPreferenceManager;
import com.nativex.monetization.nonreward.NonRewardManager;

/**
 * The monetization SDK's API: sessions, currency, the featured offer and the web offer wall.
 */
public class MonetizationManager {

	public static void initialize(Context context, ApplicationInputs inputs) {
		// The application context is stored, so an activity passed in is not kept after it ends.
		MonetizationSharedDataManager.setContext(context.getApplicationContext());
		MonetizationSharedDataManager.setApplicationInputs(inputs);
		// The new instance is discarded, so only what its constructor does matters here.
		new SharedPreferenceManager(context.getApplicationContext());
	}

	public static void enableLogging(boolean enable) {
		Log.enableLogging(enable);
	}

	public static void setSDKResultListener(OnSDKResult listener) {
		SDKResultManager.setListener(listener);
	}

	public static void createSession(SessionListener listener) {
		// The listener is set before createSession so that it is in place when the session result
		// arrives.
		SessionManager.setSessionListener(listener);
		SessionManager.createSession();
	}

	public static void endSession() {
		SessionManager.endSession();
	}

	/**
	 * The listener gets the balances earned since the last redeem. The activity and the alert flag
	 * are for a redemption alert, which this SDK build does not show.
	 */
	public static void redeemCurrency(Activity activity, CurrencyListenerV1 listener, boolean showAlert) {
		ServerRequestManager.getInstance().redeemBalances(listener);
	}

	public static void showFeaturedOfferDialog(Activity activity) {
		ServerRequestManager.getInstance().getFeaturedOffer(activity, SDKResult.TYPE_FEATURED_ALERT);
	}

	public static void showWebOfferWall() {
		// The session id is read at this moment; ServerConfig caches the base URL on its first
		// use.
		ActivityManager.startWebOfferwall(MonetizationSharedDataManager.getContext(),
				ServerConfig.applyConfiguration("AfppApi/WebOfferwall.aspx?SessionId=" + SessionManager.getSessionId()),
				WebOfferwallActivity.TYPE_REWARD_WEB_OFFERWALL, SDKResult.TYPE_WEB_OFFERWALL);
	}

	public static void release() {
		// Clearing the listeners leaves the SDK holding no references to the app's objects after
		// release.
		SessionManager.setSessionListener(null);
		SDKResultManager.setListener(null);
		NonRewardManager.destroyBanner();
		SharedPreferenceManager.release();
	}
}
