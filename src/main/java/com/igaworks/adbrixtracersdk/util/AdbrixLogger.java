package com.igaworks.adbrixtracersdk.util;

import android.content.Context;
import android.util.Log;

/**
 * Level is an android.util.Log priority; 0 logs as an error. With show false nothing is logged.
 */
public class AdbrixLogger {
	public static void Logging(Context context, String tag, String msg, int level) {
		Logging(context, tag, msg, level, true);
	}

	public static void Logging(Context context, String tag, String msg, int level, boolean show) {
		// A null msg is logged as the text "null". Any level below VERBOSE, negatives included, is
		// logged as ERROR.
		if (show)
			Log.println(level < Log.VERBOSE ? Log.ERROR : level, tag, String.valueOf(msg));
	}
}
