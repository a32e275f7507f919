/*
 * Tracks app sessions, user activities and demographic values for an analytics tracer through a
 * set of static calls. startSession loads the app keys from manifest meta-data, refreshes the
 * shared request parameters, and decides from the time since the last endSession whether a new
 * session begins or the old one continues. Each activity is stored in the "activityForTracking"
 * SharedPreferences and sent to the tracer when ten are stored or when its group is in the instant
 * list. All state lives in static fields, so startSession must run first; before that, activities
 * are queued in memory and demographic values are buffered. Calls whose context is an Activity run
 * through that Activity's runOnUiThread.
 */
package com.igaworks.adbrixtracersdk.interfaces;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.cores.ATUpdateLog;
import com.igaworks.adbrixtracersdk.cpe.CPECompletionHandler;
import com.igaworks.adbrixtracersdk.cpe.PromotionHandler;
import com.igaworks.adbrixtracersdk.db.ActivityInfoDAO;
import com.igaworks.adbrixtracersdk.db.AppImpressionDAO;
import com.igaworks.adbrixtracersdk.db.CPESessionImpressionDAO;
import com.igaworks.adbrixtracersdk.db.ConversionDAOForRetryCompletion;
import com.igaworks.adbrixtracersdk.db.ScheduleDAO;
import com.igaworks.adbrixtracersdk.db.TrackingParamDAO;
import com.igaworks.adbrixtracersdk.model.RetryCompleteConversion;
import com.igaworks.adbrixtracersdk.model.ScheduleContainer;
import com.igaworks.adbrixtracersdk.standalone.OpenUDID_manager;
import com.igaworks.adbrixtracersdk.util.AdbrixLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * ADBrixManager 클래스
 */
public class ADBrixManager {
	public final static String TAG = "ADBrixManager";	
	public static final String AD_SPACE_GROUP = "adspace";
	/**
	 * Set only by startSessionImpl. Several methods branch on it being null, which means
	 * startSession has not yet run.
	 */
	private static Context appContext;
	/**
	 * Holds demographic pairs saved while appContext was null. endSessionImpl copies them into
	 * "demoForTracking" and then clears the list.
	 */
	private static List<NameValuePair> localDemographicInfo;

	/**
	 * Shared by activityImpl, flush, endSessionImpl and the retry logic. startSessionImpl reloads
	 * it through ATRequestParameter.getATRequestParameter, and init and onReceiveReferral also
	 * assign it.
	 */
	private static ATRequestParameter parameter;
	/**
	 * An activity in one of these groups makes activityImpl call flush at once instead of waiting
	 * for ten stored activities.
	 */
	public static final List<String> GROUPS_FOR_TRACKING_INSTANTLY = new ArrayList<String>();
	/**
	 * Produces a fourteen-digit timestamp with no separators, from the year down to the second.
	 */
	public static final String CREATED_AT_DATE_FORMAT = "yyyyMMddHHmmss";

	static {
		GROUPS_FOR_TRACKING_INSTANTLY.add("fte");
		GROUPS_FOR_TRACKING_INSTANTLY.add("buy");
	}

	/**
	 * Values for setGender, which sends them as decimal strings, so MALE is sent as "2".
	 */
	public class Gender {
		public static final int MALE = 2;
		public static final int FEMALE = 1;
	}

	/**
	 * Returns the cached tracer after pointing it at the new context. Otherwise it reads the app
	 * meta-data into the static key, hash, market and flag fields, builds a new ADBrixTracer and
	 * resets the session depth. On any exception it reports an error and returns whatever
	 * tracerInstance already holds, which is null on a failed first call.
	 */
	private static ADBrixTracer createTracerInstance(Context context) {
		try {
			// Because of this early return, meta-data is read only up to the first successful
			// creation. Later calls never refresh appkey, hashkey or the flags.
			if (tracerInstance != null) {
				tracerInstance.setContext(context);
				return tracerInstance;
			}

			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData;
			if ((metaData = ai.metaData) != null) {
				// The branches choose the key source in order. A present enable flag wins first,
				// then a present media key, and otherwise the tracer or adbrix keys are used.
				if(metaData.containsKey("adPOPcorn_enable_adbrix_tracking")) {
					appkey = (String) metaData.get("adPOPcorn_media_key");
					hashkey = (String) metaData.get("adPOPcorn_hash_key");
					marketInfo = (String) metaData.get("adPOPcorn_market_info");
					// The cast needs a Boolean meta-data value. Any other type throws
					// ClassCastException into the outer catch, so no tracer is built.
					enableDetailAdbrix = (Boolean)metaData.get("adPOPcorn_enable_adbrix_tracking");
					Log.d("IGAW_QA", "ADBrixManager > 1. ADPOPCORN meta-data used in sdk instead of adbrix meta-data.");
				} else if(metaData.containsKey("adPOPcorn_media_key")) {
					appkey = (String) metaData.get("adPOPcorn_media_key");
					hashkey = (String) metaData.get("adPOPcorn_hash_key");
					marketInfo = (String) metaData.get("adPOPcorn_market_info");
					enableDetailAdbrix = false;
					Log.d("IGAW_QA", "ADBrixManager > 2. ADPOPCORN meta-data used in sdk instead of adbrix meta-data.");
				} else {
					// tracer_* keys take precedence over adbrix_* keys, and String.valueOf turns
					// numeric meta-data into text. If neither key exists, appkey keeps its earlier
					// value, which starts as "".
					if (metaData.containsKey("tracer_app_key"))
						appkey = String.valueOf(metaData.get("tracer_app_key"));
					else if (metaData.containsKey("adbrix_app_key")) 
						appkey = String.valueOf(metaData.get("adbrix_app_key"));

					if (metaData.containsKey("tracer_hash_key"))
						hashkey = String.valueOf(metaData.get("tracer_hash_key"));
					else if (metaData.containsKey("adbrix_hash_key")) 
						hashkey = String.valueOf(metaData.get("adbrix_hash_key"));

					// The "google" default applies only in this branch; the adPOPcorn branches may
					// leave marketInfo null.
					if (metaData.containsKey("tracer_market_info"))
						marketInfo = String.valueOf(metaData.get("tracer_market_info"));
					else if (metaData.containsKey("adbrix_market_info"))
						marketInfo = String.valueOf(metaData.get("adbrix_market_info"));
					else 
						marketInfo = "google";
					enableDetailAdbrix = true;
					Log.d("IGAW_QA", "ADBrixManager > 3. ADBRIX meta-data used in sdk.");
				}

				// security_enable defaults to false when the key is absent.
				if (metaData.containsKey("tracer_high_security"))
					security_enable = (Boolean)metaData.get("tracer_high_security");
				else
					security_enable = false;

				// Enabling the test server forces security off, even if tracer_high_security is
				// true.
				if (metaData.containsKey("use_test_server")) {
					test_server_enable = (Boolean)metaData.get("use_test_server");
					if (test_server_enable) {
						security_enable = false;
					}
				}
				else
					test_server_enable = false;

			} else {
				// This throw is caught below and reported, and the method then returns a null
				// tracer on the first call.
				throw new Exception("ADBrix SDK can not find meta-data tags required. "
						+ "Please check that meta-data tag is in the application tag.");
			}

			tracerInstance = new ADBrixTracer(appkey, hashkey, marketInfo, security_enable, test_server_enable, context);
			try{
				// A failed identifier sync is ignored, so the tracer is still kept.
				OpenUDID_manager.sync(context);
			} catch(Exception e){}
			// A newly built tracer starts with no open sessions.
			session_stack_count = 0;
			
			Log.d("IGAW_QA","ADBrixManager > version : " + ATUpdateLog.VERSION);
			Log.d("IGAW_QA","ADBrixManager > appkey : " + appkey);
			Log.d("IGAW_QA","ADBrixManager > marketInfo : " + marketInfo);
			Log.d("IGAW_QA","ADBrixManager > enableDetailAdbrix : " + enableDetailAdbrix);
			Log.d("IGAW_QA","ADBrixManager > set READ_EXTERNAL_STORAGE permission : " + checkPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE));
			Log.d("IGAW_QA","ADBrixManager > set WRITE_EXTERNAL_STORAGE permission : " + checkPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
			Log.d("IGAW_QA","ADBrixManager > set Adbrix Receiver : " + checkReceiver(context));
			

		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(sWriter));
				// The stack trace is recorded as an "error" activity. activityImpl does not queue
				// error entries while appContext is null.
				ADBrixManager.error("AB_CreateTracerInstanceError", sWriter.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return tracerInstance;
	}

	/**
	 * Returns true only when the package manager reports PERMISSION_GRANTED for this package. Any
	 * exception yields false. The result is used only in log output.
	 */
	private static boolean checkPermission(Context context,String permission) {
		boolean isPermission = false;
		try {
			int permissionCheck = context.getPackageManager().checkPermission(permission, context.getPackageName());
			if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
				isPermission = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPermission;
	}
	
	/**
	 * Returns true when the manifest declares the receiver class named here. An undeclared
	 * receiver raises NameNotFoundException, which yields false silently; other errors are logged.
	 */
	private static boolean checkReceiver(Context context) {
		boolean isReceiver = false;
		ActivityInfo receiverInfo = null;
		PackageManager pm;
		try {
			pm = context.getPackageManager();
			receiverInfo = pm.getReceiverInfo(new ComponentName(context, "com.igaworks.adbrixtracersdk.cores.ADBrixReceiver"), PackageManager.GET_META_DATA);
			if(receiverInfo != null) {
				isReceiver = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}  catch (Exception e) {
			AdbrixLogger.Logging(context, TAG, "checkReceiver error : " + e.toString(), 0);
		} 
		return isReceiver;
	}
	
	/**
	 * createTracerInstance must run first, because it fills appkey, marketInfo, security_enable
	 * and hashkey, which are then copied into the new parameter object.
	 */
	private static void init(Context context) {
		Log.d("TracerLauncher", "init");
		tracerInstance = createTracerInstance(context);
		parameter = new ATRequestParameter(context);
		parameter.setAppKey(appkey);
		parameter.setMc(appkey);
		parameter.setActivityName("start");
		parameter.setMarketPlace(marketInfo);
		parameter.setSecurity_enable(security_enable);
		parameter.setHashkey(hashkey);
	}

	/**
	 * ADBrix Session Start 함수
	 * @param applicationContext Context
	 */
	public static void startSession(Context applicationContext) {
		// runOnUiThread runs the task at once when called on the UI thread, and otherwise posts
		// it. Either way, the restore step follows startSessionImpl.
		final Context context = applicationContext;
		try {
			if(context instanceof Activity) {
				((Activity)context).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// startSessionImpl sets appContext first, so the replayed activities are
						// stored instead of being queued again.
						startSessionImpl(context);
						try {
							restoreActivityForNullContext(context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}				
				});
			}else{
				startSessionImpl(context);
				restoreActivityForNullContext(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(sWriter));
				ADBrixManager.error("AB_ActivityError", sWriter.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}	
	}

	/**
	 * Refreshes the context, tracer and parameters and handles the first start and referral. It
	 * then decides between a new and a continued session, retries pending completions, sends
	 * stored tracking and fetches the schedule. For a new session it also records "session start".
	 * Any exception is reported as an error activity.
	 */
	private static void startSessionImpl(Context context) {
		try {
			// Stays true for a continued or nested session. It becomes false only when this call
			// begins a new session.
			boolean preventCompletion = true ;
			appContext = context;
			tracerInstance = createTracerInstance(appContext);
			Log.d("IGAW_QA", "ADBrixManager > startSession() : statck_count :" + session_stack_count);
			
			parameter = ATRequestParameter.getATRequestParameter(appContext);
			parameter.setAppKey(appkey);
			parameter.setMc(appkey);
			parameter.setActivityName("start");
			parameter.setMarketPlace(marketInfo); 
			parameter.setSecurity_enable(security_enable);
			parameter.setHashkey(hashkey);
			tracerInstance.initCustomIcon();
			
			// Four starts without matching ends are treated as a mismatch. Resetting both the
			// counter and endTimer sends this call down the new-session branch below.
			if(session_stack_count >= 4) {
				Log.e("ADBrixManager", "The startSession API is called continuously without endSession API. Please make sure that the startSession and endSession API is called as a pair of an activity unit");	
				Log.e("IGAW_QA", "ADBrixManager > startSession() : The startSession API is called continuously without endSession API. Please make sure that the startSession and endSession API is called as a pair of an activity unit");	
				session_stack_count = 0;
				endTimer = 0;
			}
			
			// Runs when the first-start flag is missing or no referral key exists, and only with
			// detail tracking on. The referral call is made only when the key is -1.
			if(!AppImpressionDAO.getSharedPreferencesForFirstStart(appContext).contains("fts") || parameter.getReferralKey() == -1) {
				if(enableDetailAdbrix) {
					AppImpressionDAO.addFirstStartToSP(appContext);
					if(parameter.getReferralKey() == -1) {
						ArrayList<String> referralParams = ActivityInfoDAO.getActivityInfoForReferral(appContext);
						tracerInstance.referrerCallForADBrix(parameter, appContext, referralParams);
					}
				}
			}			
			/*
			 * implementation of business logic regarding continue session and comlete cpe call (check if you should send complete call
			 */
			if ( session_stack_count == 0 ){
				// Worked example with ContinueSessionMillis at 60000. An end at elapsed 100000
				// followed by a start at 130000 is a gap of 30000, so the session continues. A
				// start at 170000 is a gap of 70000, which begins a new session and resets
				// startSessionTime. An endTimer of 0 means no closing end was recorded, which also
				// begins a new session.
				if ( endTimer > 0 ) {
					long curTime = SystemClock.elapsedRealtime();
					if ( curTime - endTimer > ContinueSessionMillis ) { // should send complete cpe
						preventCompletion = false ;
						shouldSendCompleteCall = true;
						startSessionTime = SystemClock.elapsedRealtime();
					}
					else { // just continue session
						shouldSendCompleteCall = false;
					}
				}
				else {
					preventCompletion = false ;
					shouldSendCompleteCall = true;
					startSessionTime = SystemClock.elapsedRealtime();
				}
			}
			else {
				// A start nested inside another open session never begins a new one.
				shouldSendCompleteCall = false;
			}			
			// Only new sessions raise the launch count.
			if(shouldSendCompleteCall)
				parameter.increaseAppLaunchCount();
			/*
			 * if there is at least one conversion to retry completion try to complete campaigns with given parameter.
			 */
			ConversionDAOForRetryCompletion retryConversionDao = ConversionDAOForRetryCompletion.getDAO(appContext);
			List<RetryCompleteConversion> list = retryConversionDao.getRetryConversions();
			if ( list != null && list.size() > 0 ) {
				AdbrixLogger.Logging(appContext, "ADBrixManager", "cpe complete retry start, the num of conversion = "+list.size(), Log.DEBUG);

				ArrayList<Integer> campaignKeys = new ArrayList<Integer>();
				for(RetryCompleteConversion rcc : list) {
					// A conversion already retried three or more times is deleted and left out.
					// The others go into campaignKeys, and the completion call is made even if
					// every entry was removed.
					if(rcc.getRetryCount() >= 3){
						retryConversionDao.removeRetryCount(rcc.getConversionKey());
						AdbrixLogger.Logging(appContext, "ADBrixManager", "cpe complete retry failed 3 times, conversionKey = "+rcc.getConversionKey(), Log.DEBUG);
						continue; 
					}
					campaignKeys.add(rcc.getConversionKey());
					AdbrixLogger.Logging(appContext, "ADBrixManager", "cpe complete retry, conversionKey = "+rcc.getConversionKey(), Log.DEBUG);
				}					

				// endSessionParam passes the length of the last closed session, in milliseconds,
				// into the start tracking query.
				ArrayList<String> tracking_param = TrackingParamDAO.getActivityListParam(appContext, "session", "start", endSessionParam);
				ArrayList<String> tracking_imp_param = TrackingParamDAO.getImpListParam(appContext);
				tracerInstance.completeCPECallForADBrix(parameter, appContext, tracking_param, tracking_imp_param, campaignKeys);
			}
			
			
			SharedPreferences activityValues = appContext.getSharedPreferences("activityForTracking", appContext.MODE_PRIVATE);
			activityValues.getAll();

			ArrayList<String> tracking_param = TrackingParamDAO.getActivityListParam(appContext, "session", "start", endSessionParam);
			ArrayList<String> tracking_imp_param = TrackingParamDAO.getImpListParam(appContext);
			
			// Stored data is sent only when at least one of the two lists is non-empty.
			if( (tracking_param != null && tracking_param.size() > 0 ) || (tracking_imp_param != null && tracking_imp_param.size() > 0) ) {
				tracerInstance.trackingForADBrix(parameter, appContext, tracking_param, tracking_imp_param);
			}
			
			// The schedule is fetched for each new session, and also whenever the tracer has no
			// schedule yet.
			if( !preventCompletion || tracerInstance.schedule == null ) {
				ScheduleContainer scheduleContainer = ScheduleDAO.getInstance().getSchedule(appContext);
				tracerInstance.getScheduleForADBrix(parameter, appContext, scheduleContainer);
			}
			
			// A new session clears impression data and queued promotions. It also empties the
			// previous-activity chain, so "session start" is stored with empty prev fields.
			if ( preventCompletion == false ){
				CPESessionImpressionDAO.getInstance().clearImpressionData(appContext);
				PromotionHandler.nextCampaigns.clear();
				prev_activity = "";
				prev_group = "";
				activity("session", "start", null, null, appContext);			
			}
			// Cleared so the next start measures its gap only from an end that comes after this
			// start. With enableDetailAdbrix false, the counter stays 0, so two starts with no end
			// between them each begin a new session.
			endTimer = 0;
			if(enableDetailAdbrix) {
				session_stack_count++;
			}
			if(parameter != null) {
				AdbrixLogger.Logging(appContext, "IGAW_QA", String.format("channel_type : %d", parameter.getChannelType()), Log.DEBUG, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(sWriter));
				ADBrixManager.error("AB_ActivityError", sWriter.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Replays activities queued by activityImpl while appContext was null, passing each one's
	 * original createdAt so its timestamp stays unchanged. A queued null param is missing here,
	 * because JSONObject.put with a null value removes the key. An exception midway skips the
	 * clear, so the whole list stays queued.
	 */
	private static void restoreActivityForNullContext(Context context) {
		try {
			if (restoreForNullContext == null || restoreForNullContext.size() <= 0)
				return;

			for(JSONObject obj : restoreForNullContext) {
				String group = null;
				String activity = null;
				String param = null;
				String createdAt = null;

				if(obj.has("group"))
					group = obj.getString("group");

				if(obj.has("activity"))
					activity = obj.getString("activity");

				if(obj.has("param")) 
					param = obj.getString("param");

				if(obj.has("createdAt")) 
					createdAt = obj.getString("createdAt");

				ADBrixManager.activity(group, activity, param, createdAt, context);
				Log.d("IGAW_QA", "ADBrixManager >restore activity for null context : " + group + " / " + activity + " / " + param + "/" + createdAt);
			}

			restoreForNullContext.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ADBrix Session End 함수
	 */
	public static void endSession() {
		// Uses the context saved by startSession, not one passed by the caller.
		try {
			if(appContext instanceof Activity) {
				((Activity)appContext).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						endSessionImpl();
					}				
				});
			}else{	
				endSessionImpl();
			}	
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(sWriter));
				ADBrixManager.error("AB_EndSessionError", sWriter.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Lowers the session depth. When the depth reaches zero, it stores the end time for the
	 * continue window, computes the session length, sends stored tracking and records "session
	 * end" with that length. Because a continued session keeps its startSessionTime, a start at 0,
	 * end at 30000, start at 50000 and end at 80000 give spend_time 80000.
	 */
	private static void endSessionImpl() {
		long spend_time = 0;
		try {		
			Log.d("IGAW_QA", "endSession : statck_count : " + session_stack_count);
			// Without a prior startSession, the call only logs.
			if(appContext == null) {
				Log.e("IGAW_QA","ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			}else{
				ADBrixTracer tracerInstance = createTracerInstance(appContext);

				endSession = SystemClock.elapsedRealtime();
				// The counter never drops below zero, so extra ends still count as closing the
				// session.
				if ( session_stack_count > 0 )
					session_stack_count--;

				if ( session_stack_count == 0 ) {
					endTimer = endSession;
					spend_time = endSession - startSessionTime;
					endSessionParam = spend_time;
				}
				else
					endTimer = 0;

				// Tracking is sent before "session end" is stored, so that event waits for a later
				// flush or start.
				if(session_stack_count == 0) {
					ArrayList<String> tracking_param = TrackingParamDAO.getActivityListParam(appContext, "session", "end", 0);
					ArrayList<String> tracking_imp_param = TrackingParamDAO.getImpListParam(appContext);

					if( (tracking_param != null && tracking_param.size() > 0 ) || (tracking_imp_param != null && tracking_imp_param.size() > 0) ) {
						tracerInstance.trackingForADBrix(parameter, appContext, tracking_param, tracking_imp_param);
					} 
				}

				// Pairs buffered before startSession are written into the same preferences that
				// save_demographic uses, then the buffer is cleared.
				SharedPreferences demoValues = appContext.getSharedPreferences("demoForTracking", appContext.MODE_PRIVATE);

				if (localDemographicInfo != null && localDemographicInfo.size() > 0) {
					SharedPreferences.Editor editor = demoValues.edit();

					for (int i = 0; i < localDemographicInfo.size(); i++) {
						NameValuePair pair = localDemographicInfo.get(i);
						editor.putString(pair.getName(), pair.getValue());		
					}

					editor.commit();
					localDemographicInfo.clear();
				}

				Map<String, ?> DemoValsMap = demoValues.getAll();

				// The demographic call runs on every endSession while any demographic value is
				// stored, not only when the depth reaches zero.
				if (DemoValsMap.values().size() != 0) {
					tracerInstance.demographicCallForADBrix(parameter, appContext);
				} 

				if ( session_stack_count == 0 )
					activity("session", "end", Long.toString(spend_time), null, appContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(sWriter));
				ADBrixManager.error("AB_EndSessionImplError", sWriter.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * ADBrix Conversion buy (Identifier) 함수
	 * @param identifier Conversion identifier
	 */
	public static void buy(String identifier) {
		// "buy" is an instant group, so activityImpl flushes right after storing it.
		activity("buy", identifier, null, null, appContext);
	}

	/**
	 * ADBrix Conversion buy (Identifier, Label) 함수
	 * @param identifier Conversion identifier
	 * @param labelExtension label extension 
	 */
	public static void buy(String identifier, String labelExtension) {
		activity("buy", identifier, labelExtension, null, appContext);
	}

	/**
	 * ADBrix Conversion first time experience (Identifier) 함수
	 * @param identifier Conversion identifier
	 */
	public static void firstTimeExperience(String identifier) {
		// "fte" is an instant group and is flushed at once, like buy.
		activity("fte", identifier, null, null, appContext);
	}

	/**
	 * ADBrix Conversion first time experience (Identifier, Label) 함수
	 * @param identifier Conversion identifier
	 * @param labelExtension label extension 
	 */
	public static void firstTimeExperience(String identifier, String labelExtension) {
		activity("fte", identifier, labelExtension, null, appContext);
	}

	/**
	 * ADBrix Conversion retention (Identifier) 함수
	 * @param identifier Conversion identifier
	 */
	public static void retention(String identifier) {
		// "ret" is not an instant group, so it waits for ten stored activities or a later send.
		activity("ret", identifier, null, null, appContext);
	}

	/**
	 * ADBrix Conversion retention (Identifier, Label) 함수
	 * @param identifier Conversion identifier
	 * @param labelExtension label extension 
	 */
	public static void retention(String identifier, String labelExtension) {
		activity("ret", identifier, labelExtension, null, appContext);
	}

	/**
	 * ADBrix Conversion recommendation (Identifier) 함수
	 * @param identifier Conversion identifier
	 * @deprecated 사용을 권장하지 않습니다.
	 */
	@Deprecated 
	public static void viral(String identifier) {
		activity("viral", identifier, null, null, appContext);
	}

	/**
	 * ADBrix Conversion recommendation (Identifier, Label) 함수
	 * @param identifier Conversion identifier
	 * @param labelExtension label extension 
	 * @deprecated 사용을 권장하지 않습니다.
	 */
	@Deprecated 
	public static void viral(String identifier, String labelExtension) {
		activity("viral", identifier, labelExtension, null, appContext);
	}


	/**
	 * ADBrix Conversion custom (Group) 함수
	 * @param group Conversion group
	 * @deprecated 사용을 권장하지 않습니다.
	 */
	@Deprecated 
	public static void custom(String group) {
		// This overload uses "custom" as the group and passes the argument as the activity name.
		activity("custom", group, null, null, appContext);
	}

	/**
	 * ADBrix Conversion custom (Group, Identifier) 함수
	 * @param group Conversion group
	 * @deprecated 사용을 권장하지 않습니다.
	 */
	@Deprecated 
	public static void custom(String group, String identifier) {
		// The caller's group is used directly, so passing "buy" or "fte" triggers an immediate
		// flush.
		activity(group, identifier, null, null, appContext);
	}

	/**
	 * ADBrix Conversion custom (Group, Identifier, Label) 함수
	 * @param group Conversion group
	 * @param identifier Conversion identifier
	 * @param labelExtension label extension 
	 * @deprecated 사용을 권장하지 않습니다.
	 */
	@Deprecated 
	public static void custom(String group, String identifier, String labelExtension) {
		activity(group, identifier, labelExtension, null, appContext);
	}


	/**
	 * ADBrix Conversion error (Identifier) 함수
	 * @param identifier Conversion identifier
	 * @param exception error label로 추가될 exception 
	 * @deprecated 사용을 권장하지 않습니다.(프로그램 core 내부에서 호출)
	 */
	@Deprecated 
	public static void error(String identifier, Exception exception) {
		// A null message gives a null label. A null exception throws NullPointerException to the
		// caller, since this method has no try block.
		activity("error", identifier, exception.getMessage(), null, appContext);
	}

	/**
	 * ADBrix Conversion error (Identifier, Label) 함수
	 * @param identifier Conversion identifier
	 * @param labelExtension label extension 
	 * @deprecated 사용을 권장하지 않습니다.(프로그램 core 내부에서 호출)
	 */
	@Deprecated 
	public static void error(String identifier, String labelExtension) {
		// Error entries are dropped rather than queued when appContext is null.
		activity("error", identifier, labelExtension, null, appContext);
	}


	/**
	 * ADBrix Flush 함수. 쌓여 있는 로그의 전송을 요청함
	 */
	public static void flush() {
		// Sends every stored activity and impression through the tracer when at least one exists,
		// and logs how many of each there are. The tracer is held in a final local so the
		// UI-thread runnable can use it.
		try {
			if(appContext == null) {
				Log.e("IGAW_QA", "ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			}else {
				AdbrixLogger.Logging(appContext, "IGAW_QA", "ADBrixManager > flush started", Log.DEBUG, false);
				final ADBrixTracer tracerInstance = createTracerInstance(appContext);
				if(appContext instanceof Activity)
				{
					((Activity)appContext).runOnUiThread(new Runnable(){

						@Override
						public void run() {
							
							ArrayList<String> tracking_param = TrackingParamDAO.getActivityListParam(appContext, "n/a", "n/a", 0);

							// get tracking imps list 
							ArrayList<String> tracking_imp_param = TrackingParamDAO.getImpListParam(appContext);
							
							int activityCount = (tracking_param == null) ? 0 : tracking_param.size();
							int impCount = (tracking_imp_param == null) ? 0 : tracking_imp_param.size();
							AdbrixLogger.Logging(appContext, "IGAW_QA", String.format("ADBrixManager > flush data - activity : %d, imp : %d", activityCount, impCount) , Log.DEBUG, false);
							
							if( (tracking_param != null && tracking_param.size() > 0 ) || (tracking_imp_param != null && tracking_imp_param.size() > 0) ) {
								tracerInstance.trackingForADBrix(parameter, appContext, tracking_param, tracking_imp_param);
							}

						}
					});	
				}else {
					ArrayList<String> tracking_param = TrackingParamDAO.getActivityListParam(appContext, "n/a", "n/a", 0);

					// get tracking imps list 
					ArrayList<String> tracking_imp_param = TrackingParamDAO.getImpListParam(appContext);
					
					int activityCount = (tracking_param == null) ? 0 : tracking_param.size();
					int impCount = (tracking_imp_param == null) ? 0 : tracking_imp_param.size();
					AdbrixLogger.Logging(appContext, "IGAW_QA", String.format("ADBrixManager > flush data - activity : %d, imp : %d", activityCount, impCount) , Log.DEBUG, false);

					if( (tracking_param != null && tracking_param.size() > 0 ) || (tracking_imp_param != null && tracking_imp_param.size() > 0) ) {
						tracerInstance.trackingForADBrix(parameter, appContext, tracking_param, tracking_imp_param);
					}

				}		
			}

		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(sWriter));
				ADBrixManager.error("AB_FlushError", sWriter.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Get ADBrixTracer Instance;
	 * @return ADBrixTracer instance
	 */
	public static ADBrixTracer getTracer(Context context) {
		// Builds the tracer lazily and returns null if the meta-data cannot be read.
		if (tracerInstance == null)
			tracerInstance = ADBrixManager.createTracerInstance(context);

		return tracerInstance;
	}

	
	/**
	 * Public callers pass appContext here. A null context goes straight to activityImpl, which
	 * queues the event.
	 */
	private static void activity(final String group,final String activity,final String param, final String createdAt,final Context context) {
		try {
			if(context instanceof Activity) {
				((Activity)context).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						activityImpl(group, activity, param, createdAt, context);
					}				
				});
			}
			else {
				activityImpl(group, activity, param, createdAt, context);
			}	
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(sWriter));
				ADBrixManager.error("AB_ActivityError", sWriter.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Timestamps the event and queues it if no context exists yet. Otherwise it stores the event
	 * as JSON with the previous group and activity, optionally copies it for referral, runs the
	 * completion check, and flushes when required.
	 */
	private static void activityImpl(String group, String activity,	String param, String tracking_created_time, Context applicationContext) {

		try {	
			Date date = Calendar.getInstance().getTime();
			String created_at = tracking_created_time;

			// A supplied timestamp, such as one from restoreActivityForNullContext, is kept as is.
			// Otherwise the current time is formatted with CREATED_AT_DATE_FORMAT.
			if(created_at == null || created_at.length() < 1) {
				SimpleDateFormat formatter = new SimpleDateFormat(CREATED_AT_DATE_FORMAT, Locale.KOREA );
				created_at = String.format("%s", formatter.format(date));
			}

			if(appContext == null) {
				if(!group.equals("error")) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("group", group);
					jsonObj.put("activity", activity);
					jsonObj.put("param", param);
					jsonObj.put("createdAt", created_at);
					restoreForNullContext.add(jsonObj);
				}
				Log.e("IGAW_QA","ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			}else {			
				createTracerInstance(appContext);
				Log.d("IGAW_QA","ADBrixManager > activity : " + prev_group + " / " + prev_activity + " / " + group + " / " + activity + " / " + param + " / " + created_at);
				String activityJson = "";
				try {
					// If the helper throws, the JSON is built by hand, with an empty param when
					// param is null.
					activityJson = ATRequestParameter.convertActivityStringToJson(prev_group, prev_activity, group, activity, param,created_at);
				
				} catch (Exception e) {
					
					activityJson += "";
					if(param != null) {
					activityJson += "{\"prev_group\":\"" + prev_group + "\",\"prev_activity\":\"" + prev_activity + "\","
							+ "\"group\":\"" + group + "\",\"activity\":\"" + activity + "\",\"param\":\"" + param + "\",\"created_at\":\"" + created_at + "\"}";
					}else {
					activityJson += "{\"prev_group\":\"" + prev_group + "\",\"prev_activity\":\"" + prev_activity + "\","
							+ "\"group\":\"" + group + "\",\"activity\":\"" + activity + "\",\"param\":\"" + "\",\"created_at\":\"" + created_at + "\"}";
					}
					
					AdbrixLogger.Logging(applicationContext, "IGAW_QA", "error occurred during create activity_info text : " + e.toString(), 0);
				}
				SharedPreferences activityValues = applicationContext.getSharedPreferences("activityForTracking", appContext.MODE_PRIVATE);
				SharedPreferences.Editor activityValueEditor = activityValues.edit();
				// The key is the epoch milliseconds followed by "_group_activity". Two identical
				// events in the same millisecond share a key, so the later one overwrites the
				// earlier.
				activityValueEditor.putString(date.getTime() + "_" + group + "_" + activity, activityJson);
				activityValueEditor.commit();
				try {
					// Before the first counted launch and before any referral key is set, each
					// event is also copied for referral reporting. A null parameter throws here,
					// and the exception is only logged.
					if((parameter.getappLaunchCount() < 1) && (parameter.getReferralKey() < 1)) {
						ActivityInfoDAO.addActivityInfoForReferral(applicationContext, date.getTime() + "_" + group + "_" + activity, activityJson);
					}
				} catch (Exception e) {
					AdbrixLogger.Logging(appContext, "IGAW_QA", "error occurred during add referralActivityForTracking in activity() : " + e.toString() + " / " + e.getMessage(), 0, false);
				}
				
				//check ended flow
				if ( group.equals("session") && activity.equals("end") ){}
				else {
					prev_activity = activity;
					prev_group =  group;
				}
				CPECompletionHandler.checkAndComplete(applicationContext, group, activity, parameter, tracerInstance, null);
				// Example: with nine activities already stored, a tenth "ret" reaches the count of
				// 10 and flushes. Instant groups flush regardless of the count.
				if(TrackingParamDAO.getActivityCount(applicationContext) >= 10 || // number of stored activities reaches 10
						(GROUPS_FOR_TRACKING_INSTANTLY.contains(group) &&
								!(group.equals("session") && ( activity.equals("start") || activity.equals("end")))) )
				{// send right away instead of waiting for the session end
					flush();
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(sWriter));
				ADBrixManager.error("AB_ActivityImplError", sWriter.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * With a context, the value goes to both the persistent preferences and "demoForTracking", and
	 * endSessionImpl sends the latter. Without a context, the pair is buffered in
	 * localDemographicInfo. A repeated key overwrites the earlier value in the preferences.
	 */
	private static void save_demographic(String key, String value) {
		try {
			AdbrixLogger.Logging(appContext, "IGAW_QA", "ADBrixManager > save_demographic() >> key " + key + " value : " + value, Log.DEBUG);
			String paramStr = "";
			paramStr += "{\"demo_key\":\"" + key + "\",";
			paramStr += "\"demo_value\":\"" + value + "\"}";

			if (appContext != null) {
			SharedPreferences demoValues = appContext.getSharedPreferences("persistantDemoForTracking", appContext.MODE_PRIVATE);
			SharedPreferences.Editor demoSharedPreferencesEditor = demoValues.edit();
			demoSharedPreferencesEditor.putString(key, value);                
			demoSharedPreferencesEditor.commit();
			}

			if (appContext == null) {
				if (localDemographicInfo == null)
					localDemographicInfo = new ArrayList<NameValuePair>();

				localDemographicInfo.add(new BasicNameValuePair(key, value));
			}else {
				SharedPreferences.Editor editor = appContext.getSharedPreferences("demoForTracking", appContext.MODE_PRIVATE).edit();
				editor.putString(key, value);
				editor.commit();
			}		
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(sWriter));
				ADBrixManager.error("AB_SaveDemoError", sWriter.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * User ID Demographic 정보 변경을 위한 함수
	 * @param userId 변경할 user id
	 */
	public static void setUserId(String userId) {
		save_demographic("userId", userId);		
	}

	/**
	 * Demographic key, value 수정을 위한 함수
	 * @param key 변경할 demographic key
	 * @param value 동일 key의 변경할 demographic value
	 */
	public static void setDemographic(String key, String value) {
		save_demographic(key, value);
	}

	/**
	 * Age 수정을 위한 함수
	 * @param age 변경할 user 나이
	 */
	public static void setAge(int age) {
		// The age is stored as its decimal string, so 25 becomes "25".
		save_demographic("age", Integer.toString(age));
	}

	/**
	 * Gender 수정을 위한 함수 (Male, Female 상수값 사용 권장)
	 * @param gender 변경할 user gender
	 */
	public static void setGender(int gender) {
		// The Gender constants are intended here, but any int is stored as its decimal string.
		save_demographic("gender", Integer.toString(gender));
	}

	/**
	 * 광고 공간(adspace) 노출 요청 함수
	 * @param adSpaceKey 광고 공간 identifier
	 * @param dialogOpenner 프로모션 다이얼로그를 띄울 Activity
	 */
	public static void showAD(String adSpaceKey, Activity dialogOpenner) {
		// Stored before the adspace activity is recorded, so it is already set when
		// checkAndComplete runs for that activity.
		PromotionHandler.dialogOpenner = dialogOpenner;
		activity(AD_SPACE_GROUP, adSpaceKey, null, null, appContext);
	}


	/**
	 * ADBrix inner function - 개발자 직접 호출 권장하지 않음
	 * @param base context
	 */
	public static void onReceiveReferral(Context base) {
		// Requires a prior startSession, and loads the parameters if they are missing. The
		// referral call is made only while the referral key is below 1, using activity info read
		// through the given context.
		try {
			if(appContext == null) {
				Log.e("IGAW_QA","ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
				return;
			}
			if(parameter == null)
				parameter = ATRequestParameter.getATRequestParameter(appContext);
			if(parameter.getReferralKey() < 1) {
				ADBrixTracer tracerInstance = createTracerInstance(appContext);
				ArrayList<String> referralParams = ActivityInfoDAO.getActivityInfoForReferral(base);
				tracerInstance.referrerCallForADBrix(parameter, appContext, referralParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(sWriter));
				ADBrixManager.error("AB_OnReceiveReferralError", sWriter.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private static boolean security_enable = false;
	private static boolean test_server_enable = false;
	/**
	 * Elapsed-clock time at which the current new session began; continued sessions keep it.
	 */
	private static long startSessionTime = 0;
	/**
	 * Elapsed-clock time of the latest endSessionImpl call.
	 */
	private static long endSession = 0;
	/**
	 * Non-zero only after an end that closed the last open session. startSessionImpl compares it
	 * against ContinueSessionMillis and then zeroes it.
	 */
	private static long endTimer = 0;
	/**
	 * Length of the last fully closed session, in milliseconds, used in the start tracking query.
	 */
	private static long endSessionParam = 0;
	private static long ContinueSessionMillis = 60000; // if the interval between endSession and startSession is less than this time then continue session.
	private static boolean shouldSendCompleteCall = false; // true, if session stack turns 0 and the interval between endSession and startSession is larger than ContinueSessionMillis.
	/**
	 * Depth of nested start and end pairs. It rises only with detail tracking on, and resets to 0
	 * at the four-start guard and whenever a tracer is created.
	 */
	private static int session_stack_count = 0;
	/**
	 * Events recorded before startSession, replayed and cleared by restoreActivityForNullContext.
	 */
	private static List<JSONObject> restoreForNullContext = new ArrayList<JSONObject>();
	/**
	 * Set from meta-data. It gates first-start and referral handling and the session depth
	 * counter.
	 */
	private static boolean enableDetailAdbrix = false; 

	/**
	 * Filled from meta-data in createTracerInstance and copied into the parameters on each
	 * startSession.
	 */
	private static String appkey = "";
	private static String hashkey = "";
	private static String marketInfo = "";

	/**
	 * Single tracer shared by all calls; created once, then only given a new context.
	 */
	private static ADBrixTracer tracerInstance = null;

	/**
	 * Included as prev_activity and prev_group in each stored event, and reset on each new
	 * session.
	 */
	private static String prev_activity = "";
	private static String prev_group = "";
}
