/*
 * Each instance reads the adbrixRequestParameter preferences, so instances share state only
 * through that store, and every setter commits before it returns. The payload builders all start
 * from common. common copies the stored preferences except hashkey and referrer, adds puid and
 * turns the activity and impression strings into arrays of objects; each builder then adds its own
 * field.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.adbrixtracersdk.standalone.OpenUDID_manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request state kept between launches (keys, referral, adbrix user, launch count, completed
 * conversions), stored in shared preferences, and the JSON payloads built from it.
 */
public class ATRequestParameter {
	private Context context;
	private SharedPreferences prefs;

	public ATRequestParameter(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("adbrixRequestParameter", Context.MODE_PRIVATE);
	}

	public static ATRequestParameter getATRequestParameter(Context context) {
		// Gives a new instance on every call; callers share data only through the preferences.
		return new ATRequestParameter(context);
	}

	/**
	 * Builds one activity record, the string form that toArray parses back. A null param is stored
	 * as "" so the key stays, while a null in any other argument leaves that key out, since
	 * org.json's put removes a key given null.
	 */
	public static String convertActivityStringToJson(String prevGroup, String prevActivity, String group, String activity, String param, String createdAt) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("prev_group", prevGroup);
		json.put("prev_activity", prevActivity);
		json.put("group", group);
		json.put("activity", activity);
		json.put("param", param == null ? "" : param);
		json.put("created_at", createdAt);
		return json.toString();
	}

	public void setAppKey(String appKey) {
		// commit writes synchronously; its boolean result is ignored here and in the other
		// setters.
		prefs.edit().putString("appkey", appKey).commit();
	}

	public String getAppkey() {
		// Gives an empty string, not null, until setAppKey runs.
		return prefs.getString("appkey", "");
	}

	public void setHashkey(String hashkey) {
		prefs.edit().putString("hashkey", hashkey).commit();
	}

	public String getHashkey() {
		return prefs.getString("hashkey", "");
	}

	public void setMc(String mc) {
		prefs.edit().putString("mc", mc).commit();
	}

	public void setActivityName(String activityName) {
		prefs.edit().putString("activity_name", activityName).commit();
	}

	public void setMarketPlace(String marketPlace) {
		prefs.edit().putString("market", marketPlace).commit();
	}

	public void setSecurity_enable(boolean securityEnable) {
		prefs.edit().putBoolean("security_enable", securityEnable).commit();
	}

	/**
	 * -1 until the server has answered a referral request.
	 */
	public long getReferralKey() {
		return prefs.getLong("referral_key", -1);
	}

	public void setADBrixUserInfo_ReferralKey(long referralKey) {
		prefs.edit().putLong("referral_key", referralKey).commit();
	}

	public void setADBrixUserInfo(long userNo, long time) {
		// Both values go in one edit, so they are committed together.
		prefs.edit().putLong("adbrix_user_no", userNo).putLong("adbrix_user_time", time).commit();
	}

	public int getChannelType() {
		// Gives -1 until setChannelType runs.
		return prefs.getInt("channel_type", -1);
	}

	public void setChannelType(int channelType) {
		prefs.edit().putInt("channel_type", channelType).commit();
	}

	public int getappLaunchCount() {
		return prefs.getInt("app_launch_count", 0);
	}

	public void increaseAppLaunchCount() {
		// The count starts from 0, so the first call stores 1.
		prefs.edit().putInt("app_launch_count", getappLaunchCount() + 1).commit();
	}

	/**
	 * The conversion keys the server has reported complete.
	 */
	public ArrayList<Integer> getConversionCache() {
		ArrayList<Integer> keys = new ArrayList<Integer>();
		try {
			// The cache is kept as a JSON array string, so "[3,7]" gives [3, 7]. A malformed value
			// is logged and gives the keys read before the error, possibly none.
			JSONArray array = new JSONArray(prefs.getString("conversion_cache", "[]"));
			for (int i = 0; i < array.length(); i++)
				keys.add(array.getInt(i));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keys;
	}

	public void setConversionCache(int conversionKey) {
		ArrayList<Integer> keys = getConversionCache();
		// Keeps the keys unique: adding 7 to [3, 7] writes nothing.
		if (!keys.contains(conversionKey)) {
			keys.add(conversionKey);
			prefs.edit().putString("conversion_cache", new JSONArray(keys).toString()).commit();
		}
	}

	/**
	 * The install referrer, kept by ADBrixReceiver until a referral request carries it.
	 */
	public void setReferrer(String referrer) {
		prefs.edit().putString("referrer", referrer).commit();
	}

	public List<NameValuePair> getPersistantDemoInfo() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Each stored entry becomes a string pair, for example age=30 gives ("age", "30"); the
		// order follows the map's iteration.
		for (Map.Entry<String, ?> entry : context.getSharedPreferences("persistantDemoForTracking", Context.MODE_PRIVATE).getAll().entrySet())
			list.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
		return list;
	}

	public String getTrackingParameterForADBrix(Context context, ArrayList<String> activities, ArrayList<String> impressions) throws JSONException {
		// Same payload without complete_conversions.
		return getTrackingParameterForADBrix(context, activities, impressions, null);
	}

	public String getTrackingParameterForADBrix(Context context, ArrayList<String> activities, ArrayList<String> impressions, ArrayList<Integer> completeConversions) throws JSONException {
		JSONObject json = common(activities, impressions);
		// The key is added only when a list is given.
		if (completeConversions != null)
			json.put("complete_conversions", new JSONArray(completeConversions));
		return json.toString();
	}

	public String getReferrerTrackingParameter(Context context, ArrayList<String> activities, ArrayList<String> impressions) throws JSONException {
		JSONObject json = common(activities, impressions);
		// Puts back the referrer that common leaves out, or "" if none was kept.
		json.put("referrer", prefs.getString("referrer", ""));
		return json.toString();
	}

	public String getCompleteParameterForADBrix(ArrayList<String> activities, ArrayList<String> impressions) throws JSONException {
		return common(activities, impressions).toString();
	}

	public String getDemographicParameter() throws JSONException {
		JSONArray demo = new JSONArray();
		// Each entry becomes {demo_key, demo_value}, with the value in its stored type.
		for (Map.Entry<String, ?> entry : context.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE).getAll().entrySet()) {
			JSONObject pair = new JSONObject();
			pair.put("demo_key", entry.getKey());
			pair.put("demo_value", entry.getValue());
			demo.put(pair);
		}
		// Passing null lists gives empty activity_info and impression_info arrays.
		JSONObject json = common(null, null);
		json.put("user_demo_info", demo);
		return json.toString();
	}

	private JSONObject common(ArrayList<String> activities, ArrayList<String> impressions) throws JSONException {
		JSONObject json = new JSONObject();
		// Stored keys go in as stored, so app_launch_count 3 appears as "app_launch_count":3.
		// puid, activity_info and impression_info are put afterwards and replace any stored key of
		// the same name.
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			// hashkey never enters a payload, and referrer is sent only by
			// getReferrerTrackingParameter.
			if (!entry.getKey().equals("hashkey") && !entry.getKey().equals("referrer"))
				json.put(entry.getKey(), entry.getValue());
		}
		json.put("puid", OpenUDID_manager.sync(context));
		json.put("activity_info", toArray(activities));
		json.put("impression_info", toArray(impressions));
		return json;
	}

	private static JSONArray toArray(ArrayList<String> list) throws JSONException {
		JSONArray array = new JSONArray();
		// A null list gives an empty array, so the key is still written.
		if (list != null) {
			for (String item : list)
				array.put(new JSONObject(item));
		}
		return array;
	}
}
