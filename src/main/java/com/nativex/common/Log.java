/*
 * Every method checks the one static flag before forwarding to the matching android.util.Log
 * level, so MonetizationManager.enableLogging decides whether any SDK message appears, all under
 * the tag nativeX.
 */
package com.nativex.common;

/**
 * The SDK's logger: android.util.Log under one tag, switched on and off for the whole process.
 */
public class Log {

	private static final String TAG = "nativeX";

	/**
	 * Off by default, so nothing is logged until the app turns it on.
	 */
	private static boolean logging = false;

	public static void enableLogging(boolean enable) {
		logging = enable;
	}

	public static boolean isLogging() {
		return logging;
	}

	public static void d(String message) {
		// The flag is checked here, but the caller has already built the message string even when
		// logging is off.
		if (logging) {
			android.util.Log.d(TAG, message);
		}
	}

	public static void d(String message, Throwable e) {
		if (logging) {
			android.util.Log.d(TAG, message, e);
		}
	}

	public static void i(String message) {
		if (logging) {
			android.util.Log.i(TAG, message);
		}
	}

	public static void w(String message) {
		if (logging) {
			android.util.Log.w(TAG, message);
		}
	}

	public static void w(String message, Throwable e) {
		if (logging) {
			android.util.Log.w(TAG, message, e);
		}
	}

	public static void e(String message) {
		if (logging) {
			android.util.Log.e(TAG, message);
		}
	}

	public static void e(String message, Throwable e) {
		if (logging) {
			android.util.Log.e(TAG, message, e);
		}
	}
}
