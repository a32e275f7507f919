package galnofen.android.crashreport.impl;

import android.database.Cursor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One crash report: when, the API header of the session, the stack trace and the captured log.
 * id is the stored row's, or 0 for a report not stored.
 */
class CrashData {

	/**
	 * 0 for a report built in memory; toMap leaves the id out.
	 */
	final long id;
	final Date ts;
	final String apiHeader;
	final String stacktrace;
	final String logcat;

	CrashData(Date ts, String apiHeader, String stacktrace, String logcat) {
		this(0, ts, apiHeader, stacktrace, logcat);
	}

	/**
	 * Needs the columns id, ts, apiheader, stacktrace and logcat; a missing column throws
	 * IllegalArgumentException. ts is read as epoch milliseconds.
	 */
	CrashData(Cursor c) {
		this(c.getLong(c.getColumnIndexOrThrow("id")), new Date(c.getLong(c.getColumnIndexOrThrow("ts"))),
				c.getString(c.getColumnIndexOrThrow("apiheader")), c.getString(c.getColumnIndexOrThrow("stacktrace")),
				c.getString(c.getColumnIndexOrThrow("logcat")));
	}

	private CrashData(long id, Date ts, String apiHeader, String stacktrace, String logcat) {
		this.id = id;
		this.ts = ts;
		this.apiHeader = apiHeader;
		this.stacktrace = stacktrace;
		this.logcat = logcat;
	}

	Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Milliseconds since the epoch, the same unit the "ts" column is read in.
		map.put("ts", ts.getTime());
		map.put("apiheader", apiHeader);
		map.put("stacktrace", stacktrace);
		map.put("logcat", logcat);
		return map;
	}

}
