/*
 * Counts, for each conversion key, how many times it has been recorded for retry. getDAO builds a
 * new object on each call, and that object holds the shared database it fetched when it was
 * created.
 */
package com.igaworks.adbrixtracersdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igaworks.adbrixtracersdk.model.RetryCompleteConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions whose completion the server refused, with the number of refusals.
 */
public class ConversionDAOForRetryCompletion {
	private SQLiteDatabase db;

	private ConversionDAOForRetryCompletion(Context context) {
		db = AdbrixDB.get(context);
	}

	public static ConversionDAOForRetryCompletion getDAO(Context context) {
		return new ConversionDAOForRetryCompletion(context);
	}

	public List<RetryCompleteConversion> getRetryConversions() {
		List<RetryCompleteConversion> list = new ArrayList<RetryCompleteConversion>();
		Cursor cursor = db.rawQuery("SELECT conversion_key, retry_count FROM retry_conversion", null);
		// Rows come back in the database's order, without sorting.
		while (cursor.moveToNext())
			list.add(new RetryCompleteConversion(cursor.getInt(0), cursor.getInt(1)));
		cursor.close();
		return list;
	}

	public void updateOrInsertConversionForRetry(int conversionKey) {
		// Reads first and then replaces. A missing row counts as 0, so the first call stores 1 and
		// the second stores 2.
		Cursor cursor = db.rawQuery("SELECT retry_count FROM retry_conversion WHERE conversion_key = ?", new String[] { "" + conversionKey });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		ContentValues values = new ContentValues();
		values.put("conversion_key", conversionKey);
		values.put("retry_count", count + 1);
		// replace deletes any row with the same primary key and inserts the new one, so only one
		// row exists per conversion.
		db.replace("retry_conversion", null, values);
	}

	/**
	 * Once the row is deleted, the next update starts again from 1.
	 */
	public void removeRetryCount(int conversionKey) {
		db.delete("retry_conversion", "conversion_key = ?", new String[] { "" + conversionKey });
	}
}
