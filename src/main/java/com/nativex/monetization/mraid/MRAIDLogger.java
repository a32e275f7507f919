package com.nativex.monetization.mraid;

import com.nativex.common.Log;

/**
 * The SDK log, marked as rich media (MRAID) lines.
 */
public class MRAIDLogger {

	public static void d(String message) {
		// The prefix marks the line as MRAID in the shared SDK log.
		Log.d("MRAID: " + message);
	}

	public static void i(String message) {
		Log.i("MRAID: " + message);
	}
}
