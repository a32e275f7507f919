/*
 * Records the first-start time in milliseconds only once, because the key is checked before
 * anything is written.
 */
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds "fts", the time of the app's first start.
 */
public class AppImpressionDAO {
	public static SharedPreferences getSharedPreferencesForFirstStart(Context context) {
		return context.getSharedPreferences("appFirstStart", Context.MODE_PRIVATE);
	}

	public static void addFirstStartToSP(Context context) {
		SharedPreferences prefs = getSharedPreferencesForFirstStart(context);
		// commit writes synchronously, so the value is stored before this method returns.
		if (!prefs.contains("fts"))
			prefs.edit().putLong("fts", System.currentTimeMillis()).commit();
	}
}
