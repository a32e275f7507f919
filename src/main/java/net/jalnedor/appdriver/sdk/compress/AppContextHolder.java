package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;

import org.json.JSONObject;

/**
 * The tracker's global state: the application context once a site is registered, and the site's
 * tracking config (site_id, site_key, identifier, url and the refresh settings).
 */
public final class AppContextHolder {
	/**
	 * Null until a site is registered; TrackerLog.isTrackingEnabled tests exactly this.
	 */
	public static Context context;
	public static JSONObject trackingConfig;
}
