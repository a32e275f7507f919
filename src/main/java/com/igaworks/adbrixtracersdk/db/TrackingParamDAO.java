/*
 * Drains stored tracking data for sending. Activities come from the activityForTracking
 * preferences, sorted by key and removed. Impressions come from the promotion_impression table as
 * JSON strings, and the table is emptied afterwards. Each read removes what it returns, so a
 * second call gets only data added since the first.
 */
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the stored activities and impressions out of storage to be sent.
 */
public class TrackingParamDAO {
	/**
	 * The stored activities in the order they were recorded, then, unless group is "n/a", a marker
	 * activity group/activity with param for the session boundary being sent now.
	 */
	public static ArrayList<String> getActivityListParam(Context context, String group, String activity, long param) {
		SharedPreferences prefs = context.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);
		ArrayList<String> keys = new ArrayList<String>(prefs.getAll().keySet());
		// Keys are sorted as strings, and the returned list follows that order.
		Collections.sort(keys);
		ArrayList<String> list = new ArrayList<String>();
		SharedPreferences.Editor editor = prefs.edit();
		// Each value is read and its key is queued for removal, and the single commit below
		// removes all of them at once.
		for (String key : keys) {
			list.add(prefs.getString(key, null));
			editor.remove(key);
		}
		editor.commit();
		// "n/a" means no marker is added. Otherwise the marker, with empty first two fields and
		// the current time formatted in the Korean locale, is appended after the stored
		// activities.
		if (!group.equals("n/a")) {
			try {
				String now = new SimpleDateFormat(ADBrixManager.CREATED_AT_DATE_FORMAT, Locale.KOREA).format(new Date());
				list.add(ATRequestParameter.convertActivityStringToJson("", "", group, activity, Long.toString(param), now));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static ArrayList<String> getImpListParam(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = AdbrixDB.get(context);
		Cursor cursor = db.rawQuery("SELECT campaign_key, resource_key, space_key, created_at FROM promotion_impression", null);
		try {
			while (cursor.moveToNext()) {
				JSONObject json = new JSONObject();
				json.put("campaign_key", cursor.getInt(0));
				json.put("resource_key", cursor.getInt(1));
				json.put("space_key", cursor.getString(2));
				json.put("created_at", cursor.getString(3));
				list.add(json.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();
		// Deletes every impression after reading it, so each one is returned only once.
		db.delete("promotion_impression", null, null);
		return list;
	}

	public static int getActivityCount(Context context) {
		// Counts the stored activities without removing any.
		return context.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE).getAll().size();
	}
}
