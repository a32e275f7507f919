/*
 * Collects crash reports, stores them through a CrashDataProvider and uploads them as one JSON
 * batch through the API manager. Call init before any other method, since the others read the
 * context, services, provider and uploader it sets. Init registers the uploader as an API handler.
 * It also posts a task that first sends any stored reports and then installs a CrashHandler as the
 * default uncaught exception handler. Both sending paths end in the private sendReports, which
 * publishes the batch in uploadData before starting the request.
 */
package galnofen.android.crashreport.impl;

import android.database.Cursor;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.GalnofenException;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHeader;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * crash report
 *
 */
public class CrashReport {
	private static final Logger log = new Logger(CrashReport.class);
	private static GalnofenContext context;
	private static GalnofenServices services;
	private static Api api;
	private static CrashDataProvider provider;
	private static ReportUploader uploader;
	private static CrashHandler handler;
	/**
	 * Log capture settings with defaults of empty filter, capture off and size 1000; this class
	 * only stores them and hands them out through its setters and getters.
	 */
	private static String logFilter = "";
	private static boolean logEnable = false;
	private static int logSize = 1000;
	/**
	 * Columns requested from the provider when stored reports are read back for upload.
	 */
	final static String[] COLUMNS = { "id", "ts", "apiheader", 
		                              "stacktrace","logcat" };
	/**
	 * Holds the batch being uploaded: set just before the request starts, and reset to null if
	 * building or starting the request fails.
	 */
	static AtomicReference<LinkedList<CrashData>> uploadData = new AtomicReference<LinkedList<CrashData>>();
	

	public static String getFilter() {
		return logFilter;
	}

	public static int getLogSize() {
		return logSize;
	}

	public static boolean getLogging() {
		return logEnable;
	}

	public static void init(GalnofenContext context, GalnofenServices services) {
		CrashReport.api = api;
		CrashReport.provider = new CrashDataProvider(context.getContext());
		CrashReport.context = context;
		CrashReport.services = services;
		// Sending old reports and installing the crash handler run later on the services handler
		// rather than inside init.
		services.getHandler().post(new Runnable() {
			@Override
			public void run() { 
				CrashReport.sendReports(); 
				registerHandler();
			}
		});

		CrashReport.uploader = new ReportUploader(CrashReport.provider);
		// register uploader as api handler
		services.getApiHandlerRegistry().registerApiHandler(uploader);
	}

	private static void registerHandler() {
		Thread.UncaughtExceptionHandler uh = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when a CrashHandler is already the default stops repeated calls from wrapping
		// it twice; otherwise the previous handler is handed to the new one.
		if (!(uh instanceof CrashHandler)) {
			handler = new CrashHandler(uh, context.getContext());
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/**
	 * Stores the crash for a later sendReports() instead of uploading it, with the current API
	 * header captured as JSON text; a JSON failure is only logged, so the report is lost.
	 */
	public static void saveReport(Date ts, String stacktrace, String logcat) {
		try {
			CrashData crashData = new CrashData(ts,
					new ApiHeader(context).toJson().toString(), 
					stacktrace,logcat);

			CrashReport.provider.save(crashData);
		} catch (JSONException e) {
			log.d(e);
		}
	}

	// send stored reports
	public static void sendReports() {
		try {
			Cursor c = provider.find(COLUMNS);
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					LinkedList<Map<String, Object>> crashes = new LinkedList<Map<String, Object>>();
					LinkedList<CrashData> uploadDatas = new LinkedList<CrashData>();
					
					try {
						// If one row fails to convert, the loop stops there, but the rows read
						// before it are still sent.
						while (!c.isAfterLast()) {
							CrashData crashData = new CrashData(c);
							uploadDatas.add(crashData);
							crashes.add(crashData.toMap());
							c.moveToNext();
						}
					} catch (Exception ex) {
						log.d(ex);
					}
					sendReports(crashes,uploadDatas);
				}
			} finally {
				c.close();
			}
		} catch (Exception ex) {
			// Every failure, including being offline, is only logged, so the init task never sees
			// an exception.
			log.d(new GalnofenException(ex));
		}
	}

	// send specified report
	public static void sendReports(Date ts, String stacktrace, String logcat)
			throws GalnofenException {
		// Wraps one crash as a single-item batch and uploads it at once, without storing it; any
		// failure reaches the caller as a GalnofenException.
		try {
			CrashData crashData = new CrashData(ts,
					new ApiHeader(context).toJson().toString(), 
					stacktrace,logcat);

			LinkedList<Map<String, Object>> crashes = new LinkedList<Map<String, Object>>();
			crashes.add(crashData.toMap());
			LinkedList<CrashData> uploadDatas = new LinkedList<CrashData>();
			uploadDatas.add(crashData);

			sendReports(crashes, uploadDatas);
		} catch (Exception ex) {
			throw new GalnofenException(ex);
		}
	}

	private static void sendReports(LinkedList<Map<String, Object>> crashes,LinkedList<CrashData> uploadDatas)
			throws GalnofenException {
		// An empty batch returns without checking the network or touching uploadData.
		if (crashes.size() > 0 ) {
           if(!context.isOnline())
        	   throw new GalnofenException("Network connection error");
           
			try {
				uploadData.set(uploadDatas);
				log.d("Start to report crash");		
				
				JSONObject jsonObj = new JSONObject();
				// The request body has the form {"crashReports": [map, ...]}, with one map per
				// crash, in the same order as uploadDatas.
				jsonObj.put("crashReports", new JSONArray(crashes));

				services.getApiManager().execute(
						uploader.getApiMethod(), jsonObj);
			} catch (Exception ex) {
				//reset upload data upon error
	    	   CrashReport.uploadData.set(null);
				throw new GalnofenException(ex);
			}
		}
	}

	public static void setFilter(String filter) {
		logFilter = filter;
	}

	public static void setLogSize(int size) {
		logSize = size;
	}

	public static void setLogging(boolean bLog) {
		logEnable = bLog;
	}

}
