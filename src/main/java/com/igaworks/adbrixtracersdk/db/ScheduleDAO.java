/*
 * Keeps a single schedule row. Saving deletes every row and then inserts the new JSON. Reading
 * parses the first row into a ScheduleContainer with Gson, or returns null when the table is
 * empty.
 */
package com.igaworks.adbrixtracersdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.igaworks.adbrixtracersdk.model.ScheduleContainer;

/**
 * The last schedule the server sent, kept as its JSON.
 */
public class ScheduleDAO {
	private static ScheduleDAO instance = new ScheduleDAO();

	public static ScheduleDAO getInstance() {
		return instance;
	}

	public ScheduleContainer getSchedule(Context context) {
		Cursor cursor = AdbrixDB.get(context).rawQuery("SELECT json FROM schedule", null);
		String json = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return json == null ? null : new Gson().fromJson(json, ScheduleContainer.class);
	}

	public void saveSchedule(Context context, String json) {
		SQLiteDatabase db = AdbrixDB.get(context);
		// Deleting before the insert keeps the table at one row, so reading the first row gets the
		// latest schedule.
		db.delete("schedule", null, null);
		ContentValues values = new ContentValues();
		values.put("json", json);
		db.insert("schedule", null, values);
	}
}
