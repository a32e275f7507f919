package com.nativex.advertiser;

import android.content.Context;
import android.provider.Settings;

/**
 * The ids the server knows this device by: the Android id and the device id the server gave out
 * (stored as DeviceIdString).
 */
public class DeviceManager {

	private static String deviceId = null;

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Read from preferences on first use and cached. A later change is seen only after
	 * updateDeviceId.
	 */
	public static String getDeviceId() {
		if (deviceId == null) {
			updateDeviceId();
		}
		return deviceId;
	}

	public static void updateDeviceId() {
		deviceId = new SharedPreferenceManager().getDeviceId();
	}
}
