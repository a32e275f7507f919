/*
 * Stores campaign keys in a keyed table through a shared singleton. Saving a key twice keeps one
 * row, and each read queries the database again.
 */
package com.igaworks.adbrixtracersdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Campaigns the user has finished or can't take part in, which are no longer promoted.
 */
public class NotAvailableCampaignDAO {
	private static NotAvailableCampaignDAO instance = new NotAvailableCampaignDAO();

	public static NotAvailableCampaignDAO getInstance() {
		return instance;
	}

	public void saveNotAvailableCampaign(Context context, int campaignKey) {
		ContentValues values = new ContentValues();
		values.put("campaign_key", campaignKey);
		// CONFLICT_IGNORE skips keys that are already saved instead of failing.
		AdbrixDB.get(context).insertWithOnConflict("not_available_campaign", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Gives an empty list when nothing is saved. PromotionHandler uses it to drop promotions from
	 * ad spaces.
	 */
	public List<Integer> getNotAvailableCampaigns(Context context) {
		List<Integer> list = new ArrayList<Integer>();
		Cursor cursor = AdbrixDB.get(context).rawQuery("SELECT campaign_key FROM not_available_campaign", null);
		while (cursor.moveToNext())
			list.add(cursor.getInt(0));
		cursor.close();
		return list;
	}
}
