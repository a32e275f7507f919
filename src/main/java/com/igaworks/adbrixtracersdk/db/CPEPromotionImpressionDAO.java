/*
 * Adds one impression row per call through the shared database. The table has no key, so repeated
 * impressions stay as separate rows.
 */
package com.igaworks.adbrixtracersdk.db;

import android.content.ContentValues;
import android.content.Context;

/**
 * Promotion impressions waiting to go out with the next tracking request (TrackingParamDAO).
 */
public class CPEPromotionImpressionDAO {
	private static CPEPromotionImpressionDAO instance = new CPEPromotionImpressionDAO();

	public static CPEPromotionImpressionDAO getInstance() {
		return instance;
	}

	/**
	 * createdAt is stored as the text given. TrackingParamDAO.getImpListParam reads these rows
	 * back and then deletes them.
	 */
	public void setImpressionData(Context context, int campaignKey, int resourceKey, String spaceKey, String createdAt) {
		ContentValues values = new ContentValues();
		values.put("campaign_key", campaignKey);
		values.put("resource_key", resourceKey);
		values.put("space_key", spaceKey);
		values.put("created_at", createdAt);
		AdbrixDB.get(context).insert("promotion_impression", null, values);
	}
}
