package com.igaworks.adbrixtracersdk.standalone;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
	/**
	 * Returns the device's id, made once and kept in the app's preferences.
	 */
	public static synchronized String sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		String id = prefs.getString("openudid", null);
		// The method is synchronized, so two first calls cannot store two different ids.
		if (id == null) {
			// A random UUID as 32 hex digits with the dashes removed. It is made only when no id
			// is stored yet.
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("openudid", id).commit();
		}
		return id;
	}
}
