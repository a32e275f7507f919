/*
 * Keeps one open helper for an application context and hands out its writable database. The tables
 * are created when the database is first opened at version 1.
 */
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tracer's database: promotion impressions, per-session ad space impressions, conversions to
 * retry, the cached schedule and campaigns not to promote.
 */
class AdbrixDB extends SQLiteOpenHelper {
	private static AdbrixDB instance;
	private Context appContext;

	private AdbrixDB(Context appContext) {
		super(appContext, "adbrix.db", null, 1);
		this.appContext = appContext;
	}

	/**
	 * synchronized, so two threads can't create or replace the helper at the same time.
	 */
	static synchronized SQLiteDatabase get(Context context) {
		Context appContext = context.getApplicationContext();
		// The application context is compared by identity. A different one closes the old helper
		// before a new one is made.
		if (instance == null || instance.appContext != appContext) {
			if (instance != null)
				instance.close();
			instance = new AdbrixDB(appContext);
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE promotion_impression (campaign_key INTEGER, resource_key INTEGER, space_key TEXT, created_at TEXT)");
		// space_key is the primary key, so there is at most one row per ad space.
		db.execSQL("CREATE TABLE session_impression (space_key TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE retry_conversion (conversion_key INTEGER PRIMARY KEY, retry_count INTEGER)");
		db.execSQL("CREATE TABLE schedule (json TEXT)");
		db.execSQL("CREATE TABLE not_available_campaign (campaign_key INTEGER PRIMARY KEY)");
	}

	/**
	 * Nothing runs on upgrade because the version is fixed at 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
