package com.nativex.monetization.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nativex.common.Log;
import com.nativex.monetization.activities.HistoryActivity;
import com.nativex.monetization.activities.InterstitialActivity;
import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.activities.OfferwallActivity;
import com.nativex.monetization.activities.WebOfferwallActivity;
import com.nativex.monetization.business.OfferBasic;

/**
 * Starts the SDK's screens and the market or browser. The context may be the application's, so
 * each start opens a new task.
 */
public class ActivityManager {

	/** Opens the app when it is installed. */
	public static boolean launchApp(Context context, String packageName) {
		// Null when the package is not installed or has no launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		start(context, intent);
		return true;
	}

	public static void moveToMarket(Context context, String url, Integer actionType) {
		Log.i("ActivityManager: leaving for " + url + " (action type " + actionType + ")");
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Plays the offer's video in the device's player; the SDK has no video screen of its own. Over
	 * an activity, the offer's call to action waits for the user to come back.
	 */
	public static void startComplexVideoOfferActivity(Context context, String videoUrl, String actionUrl, String currencyId,
			long offerId, Integer actionType) {
		Log.i("ActivityManager: video offer " + offerId + " (currency " + currencyId + ", action " + actionUrl + ")");
		// Only an activity can host a dialog, so from any other context the call to action is
		// skipped.
		if (context instanceof Activity) {
			// Shown before the player starts, so it sits behind the player and waits there.
			DialogManager.getInstance().showCTADialog(context, actionUrl, currencyId, actionType);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(videoUrl), "video/*");
		start(context, intent);
	}

	public static void startHistoryActivity(Context context) {
		start(context, new Intent(context, HistoryActivity.class));
	}

	public static void startNonRewardInterstitial(Context context, String url, String html) {
		Intent intent = new Intent(context, InterstitialActivity.class);
		intent.putExtra(InterstitialActivity.EXTRA_URL, url);
		intent.putExtra(InterstitialActivity.EXTRA_BODY, html);
		start(context, intent);
	}

	/** The offer goes over in OfferDescriptionActivity.transitOffer, the action type in the intent. */
	public static void startOfferDescriptionActivity(Context context, OfferBasic offer, int actionType) {
		// The offer is a static field, not an extra, and must be set before the screen starts. A
		// second start before that screen reads it replaces the first offer.
		OfferDescriptionActivity.transitOffer = offer;
		Intent intent = new Intent(context, OfferDescriptionActivity.class);
		intent.putExtra(OfferDescriptionActivity.EXTRA_OFFER_TYPE, actionType);
		start(context, intent);
	}

	public static void startOfferWallActivity(Context context) {
		start(context, new Intent(context, OfferwallActivity.class));
	}

	public static void startWebOfferwall(Context context, String url, int offerwallType, int actionType) {
		Intent intent = new Intent(context, WebOfferwallActivity.class);
		intent.putExtra("WebDiscoveryWallUrl", url);
		intent.putExtra(WebOfferwallActivity.EXTRA_OFFERWALL_TYPE, offerwallType);
		intent.putExtra(WebOfferwallActivity.EXTRA_ACTION_TYPE, actionType);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		// Starting from a context that is not an activity throws without this flag. The flag
		// applies even when the context is an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
