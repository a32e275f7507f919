// Stand-in for the GrowMobile SDK (outside code no registry serves): keeps (and prints, with logging on) the reports it would
// send, each with the click id and partner request id that GrowMobileInstallReceiver stored.
package galnofen.android.growmobile.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GrowMobileSDK {

	public static final List<String> reported = new ArrayList<String>();

	private static Context context;
	private static String appKey;

	public static class GrowMobileLog {

		static boolean enabled;

		public static void e(String message) {
			Log.e("GrowMobile", message);
		}
	}

	public static void enableLogging(boolean enabled) {
		GrowMobileLog.enabled = enabled;
	}

	public static void initialize(Context applicationContext, String key, String secret) {
		context = applicationContext;
		appKey = key;
	}

	private static void report(String what) {
		SharedPreferences referrer = context.getSharedPreferences(GrowMobileInstallReceiver.GROW_MOBILE_INSTALL_RECEIVER, Context.MODE_PRIVATE);
		String report = appKey + " " + what + " click_id=" + referrer.getString("click_id", null)
				+ " partner_req_id=" + referrer.getString("partner_req_id", null);
		reported.add(report);
		if (GrowMobileLog.enabled) {
			System.out.println("[GrowMobile] " + report);
		}
	}

	public static void reportOpen() {
		report("open");
	}

	public static void reportInAppPurchase(String currency, float price) {
		report("purchase " + price + " " + currency);
	}
}
