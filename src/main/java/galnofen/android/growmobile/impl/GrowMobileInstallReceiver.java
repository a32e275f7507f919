package galnofen.android.growmobile.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URLDecoder;

/**
 * This receiver class will store the click id and the request id found in the
 * install referrer.
 */
public class GrowMobileInstallReceiver extends BroadcastReceiver {
	/**
	 * Also the SharedPreferences file name used by saveReferrer.
	 */
	public static final String GROW_MOBILE_INSTALL_RECEIVER = "grow_mobile_install_receiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// INSTALL_REFERRER action string
			String action = "com.android.vending.INSTALL_REFERRER";
			// if the intent action is the INSTALL_REFERRER
			if (intent.getAction().equals(action)) {
				// get the referrer from the bundle extras
				String referrer = intent.getExtras().getString("referrer");
				// Referrers with neither marker are skipped before any decoding or writing.
				if (referrer != null && !referrer.equals("")
						&& (referrer.contains("click_id") || referrer.contains("_req_id"))) {
					// Decode referrer from utf-8 to normal string
					referrer = URLDecoder.decode(referrer, "UTF-8");
					// Split by & the parameters
					String[] referrerPairs = referrer.split("&");
					String click_id = null;
					String req_id = null;
					// Iterate on the referrer parameter
					for (String pair : referrerPairs) {
						// Split the key value by =
						String[] keyValue = pair.split("=");
						// Pairs without exactly one '=' are dropped, e.g. "a=b=c" or a bare key; a
						// value containing '=' is lost.
						if (keyValue.length == 2) {
							if (keyValue[0].equals("click_id")) {
								// Get the click_id
								click_id = keyValue[1];
							} else if (keyValue[0].endsWith("_req_id")) {
								req_id = String.format("%s:%s", keyValue[0], keyValue[1]);
							}
						}
					}

					// Nothing is written when neither value was found, so earlier stored values
					// are kept.
					if (click_id != null || req_id != null) {
						// save the referrer values to shared preference
						saveReferrer(context, click_id, req_id);
					}
				}
			}
		} catch (Exception e) {
			// Failures, such as a null action or null extras, are only logged so the broadcast
			// never crashes.
			GrowMobileSDK.GrowMobileLog.e("Error in install receiver: " + e.toString());
		}
	}

	private void saveReferrer(Context context, String click_id, String req_id) {
		// SharedPreferences key value map
		SharedPreferences sharedPrefs = context.getSharedPreferences(GrowMobileInstallReceiver.GROW_MOBILE_INSTALL_RECEIVER,
				Context.MODE_PRIVATE);
		// Share preference key-value updater
		SharedPreferences.Editor editor = sharedPrefs.edit();

		// Put the referrer to the share preference
		if (click_id != null) {
			// Each key is written only when present, so a referrer with one value leaves the other
			// stored value in place.
			editor.putString("click_id", click_id);
		}
		if (req_id != null) {
			// Stored under "partner_req_id", not under the referrer's own key.
			editor.putString("partner_req_id", req_id);
		}

		// Commit the putString command
		editor.commit();
	}
}
