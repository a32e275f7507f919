/*
 * Keeps crash reports in one SQLite table until they are removed: save inserts one row per report,
 * find reads the chosen columns of every row, and delete removes a single row by its id.
 */
package galnofen.android.crashreport.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The crash reports not yet uploaded, kept in SQLite.
 */
class CrashDataProvider extends SQLiteOpenHelper {

	private static final String TABLE = "crashes";

	CrashDataProvider(Context context) {
		// Version 1 of this database file; onCreate builds the table the first time the file is
		// opened.
		super(context, "galnofen_crashreport.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER, apiheader TEXT, stacktrace TEXT, logcat TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	Cursor find(String[] columns) {
		// Ordering by the AUTOINCREMENT id returns rows in insertion order, so the oldest report
		// comes first.
		return getReadableDatabase().query(TABLE, columns, null, null, null, null, "id");
	}

	void save(CrashData crashData) {
		ContentValues values = new ContentValues();
		values.put("ts", crashData.ts.getTime());
		values.put("apiheader", crashData.apiHeader);
		values.put("stacktrace", crashData.stacktrace);
		values.put("logcat", crashData.logcat);
		getWritableDatabase().insert(TABLE, null, values);
	}

	int delete(long id) {
		// Returns the number of rows removed, 1 or 0 when the id is already gone, so a caller can
		// total what it actually deleted.
		return getWritableDatabase().delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
	}

}
