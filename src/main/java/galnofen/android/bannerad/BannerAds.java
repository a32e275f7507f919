package galnofen.android.bannerad;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.extensions.BannerAdModule;
import galnofen.android.util.Logger;

/**
 * Banner ads from the server, one for an event at a time; results reach the BannerAdCallbacks.
 */
public class BannerAds {

	private static final Logger log = new Logger(BannerAds.class);

	public static void loadBannerAd(String name, JSONObject cargo, Activity activity) throws JSONException {
		try {
			BannerAdModule.getModule().loadBannerAd(name, cargo, activity);
		} catch (ModuleNotFoundException e) {
			// Without the BannerAdModule nothing loads and no callback is told. The miss is only
			// logged.
			log.d(e);
		}
	}

}
