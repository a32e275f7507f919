package com.nativex.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.nativex.advertiser.AdvertiserSharedData;
import com.nativex.monetization.manager.MonetizationSharedDataManager;

/**
 * Turns an endpoint path into a full URL on the NativeX server, whose base URL is the app's
 * manifest meta-data SERVER_URL_META_DATA.
 */
public class ServerConfig {

	public static final String SERVER_URL_META_DATA = "com.nativex.ServerUrl";

	private static String serverUrl = null;

	public static String applyConfiguration(String path) {
		// Looked up once and cached for the process. The monetization context is preferred over
		// the advertiser's.
		if (serverUrl == null) {
			Context context = MonetizationSharedDataManager.getContext() != null
					? MonetizationSharedDataManager.getContext() : AdvertiserSharedData.getContext();
			try {
				serverUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA).metaData.getString(SERVER_URL_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("ServerConfig: the app's meta-data could not be read", e);
			}
		}
		// Paths are given with and without a leading slash; the base URL ends with one.
		return serverUrl + (path.startsWith("/") ? path.substring(1) : path);
	}
}
