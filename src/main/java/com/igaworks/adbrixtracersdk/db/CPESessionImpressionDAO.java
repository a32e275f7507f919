/*
 * Looks up an ad space with a one-row query, records it only once because the primary key makes
 * repeated inserts be ignored, and removes all spaces together to start a new round.
 */
package com.igaworks.adbrixtracersdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The ad spaces that have shown a promotion in this session.
 */
public class CPESessionImpressionDAO {
	private static CPESessionImpressionDAO instance = new CPESessionImpressionDAO();

	public static CPESessionImpressionDAO getInstance() {
		return instance;
	}

	public boolean hasImpression(Context context, String spaceKey) {
		Cursor cursor = AdbrixDB.get(context).rawQuery("SELECT 1 FROM session_impression WHERE space_key = ?", new String[] { spaceKey });
		// moveToFirst is true only when a row for the space exists.
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	public void addImpression(Context context, String spaceKey) {
		ContentValues values = new ContentValues();
		values.put("space_key", spaceKey);
		// CONFLICT_IGNORE turns a second insert for the same space into a no-op.
		AdbrixDB.get(context).insertWithOnConflict("session_impression", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Deletes every space, so each one can show a promotion again.
	 */
	public void clearImpressionData(Context context) {
		AdbrixDB.get(context).delete("session_impression", null, null);
	}
}
