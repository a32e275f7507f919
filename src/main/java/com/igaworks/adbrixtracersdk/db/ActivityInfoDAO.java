package com.igaworks.adbrixtracersdk.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Copies of the activities recorded before the referral is resolved, sent with the referral
 * request.
 */
public class ActivityInfoDAO {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("referralActivityForTracking", Context.MODE_PRIVATE);
	}

	public static void addActivityInfoForReferral(Context context, String key, String activityJson) {
		// The key decides where this copy comes in getActivityInfoForReferral, because keys are
		// sorted as strings.
		prefs(context).edit().putString(key, activityJson).commit();
	}

	/**
	 * Takes the copies out of storage, in the order they were recorded.
	 */
	public static ArrayList<String> getActivityInfoForReferral(Context context) {
		SharedPreferences prefs = prefs(context);
		ArrayList<String> keys = new ArrayList<String>(prefs.getAll().keySet());
		// Sorting by string gives record order only when the keys sort that way, as
		// restoreReferralTrackingInfo's fixed-width ones do.
		Collections.sort(keys);
		ArrayList<String> list = new ArrayList<String>();
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : keys) {
			list.add(prefs.getString(key, null));
			// Each copy is removed in the same commit in which it is read, so it is taken out only
			// once.
			editor.remove(key);
		}
		editor.commit();
		return list;
	}

	/**
	 * Puts back the copies of a referral request that failed.
	 */
	public static void restoreReferralTrackingInfo(Context context, ArrayList<String> list) {
		if (list == null)
			return;
		SharedPreferences.Editor editor = prefs(context).edit();
		long now = System.currentTimeMillis();
		for (int i = 0; i < list.size(); i++)
			editor.putString(String.format("%d_%04d", now, i), list.get(i));
		editor.commit();
	}
}
