/*
 * Sends tracking, completion, demographic, referral, schedule, CPE-completion and
 * participation-progress requests to a remote API, and applies the replies. Each request method
 * builds form parameters, usually an encrypted "j" payload plus an app key. It packs the local
 * data it sent into a Bundle and starts one daemon HttpThreadForPostTracking tagged with a request
 * type. The worker posts the request and hands the response string and Bundle to
 * HttpThreadHandler, which dispatches on Message.what to the matching callback. The callbacks read
 * the JSON "Result"/"Data" fields and either clear the sent data or re-save it in
 * SharedPreferences or DAOs, and they update the static schedule, the conversion cache and the
 * live-campaign state. Participation-progress results skip the handler and go to the caller's
 * listener on the worker thread.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.igaworks.adbrixtracersdk.cpe.CPECompletionHandler;
import com.igaworks.adbrixtracersdk.db.ActivityInfoDAO;
import com.igaworks.adbrixtracersdk.db.CPEPromotionImpressionDAO;
import com.igaworks.adbrixtracersdk.db.ConversionDAOForRetryCompletion;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.igaworks.adbrixtracersdk.interfaces.HttpCallbackListener;
import com.igaworks.adbrixtracersdk.json.JSON2ScheduleConverter;
import com.igaworks.adbrixtracersdk.model.Engagement;
import com.igaworks.adbrixtracersdk.model.ParticipationProgressResponseModel;
import com.igaworks.adbrixtracersdk.model.Promotion;
import com.igaworks.adbrixtracersdk.model.ScheduleContainer;
import com.igaworks.adbrixtracersdk.model.Theme;
import com.igaworks.adbrixtracersdk.util.AdbrixLogger;
import com.igaworks.adbrixtracersdk.util.image.ImageCacheFactory;
import com.igaworks.adbrixtracersdk.util.image.ImageDownloadAsyncCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per instance it holds only the live-campaign state; the schedule and the completed-campaign list
 * are static, so every tracer instance sees the last values any instance stored.
 */
public class ADBrixTracer extends AdPOPcornTracer2 {
	
	/**
	 * Set by callbackCompleteADBrix only when a successful complete reply lists activities; stays
	 * null until then.
	 */
	private static List<String> completeCampaignList;
	private final String TAG = "ADBrixTracer";
	/**
	 * Static, so it is initialized before the instance fields below that concatenate it into full
	 * request URLs.
	 */
	private static String domain =  "http://api.ad-brix.com/v1/";
	
	private final String TRACKING_REQUEST_URL_FOR_ADBrix = domain+"tracking";
	private final String DEMOGRAPHIC_REQUEST_URL_FOR_ADBrix = domain+"tracking/SetUserDemographic";
	/**
	 * Unlike the neighbouring URLs, this one is not built from domain, so changing domain does not
	 * affect complete calls.
	 */
	private final String COMPLETE_REQUEST_URL_FOR_ADBrix = "http://staging.igaworks.com/adpopcorn/2/api/mobile/mobileservice.svc/eventcomplete";
	private final String REFERRER_REQUEST_URL_FOR_ADBrix = domain+"conversion/GetReferral";
	private final String SCHEDULE_REQUEST_URL_FOR_ADBrix = domain+"CampaignVer2/GetSchedule";
	private final String PARTICIPATION_PROGRESS_REQUEST_URL_FOR_ADBrix = domain+"CampaignVer2/GetCampaignInfo";
	private final String COMPLETE_CPE_REQUEST_URL_FOR_ADBrix = domain+"Campaign/Complete";
	
	/**
	 * Top-level keys every reply is read with: "Result" is a boolean success flag and "Data" holds
	 * a nested JSON object as a string.
	 */
	private final String RESULT = "Result";
	private final String DATA = "Data";
	
	private final String CONVERSION_KEY_LIST = "conversion_key_list";
	private final String REFERRALKEY = "referralKey";
	private final String CHANNEL_TYPE = "channel_type";
	private final String ADBRIX_USER_NO = "user_no";
	/**
	 * Written by callbackGetSchedule (null after a parse failure) and read by the referrer and CPE
	 * callbacks to find completion messages for conversion keys.
	 */
	public static ScheduleContainer schedule;

	private final String CONVERSION_RESULT = "conversion_result";
	private final String CONVERSION_KEY = "conversion_key";
	private final String RESULT_CODE = "result_code";
	private final String RESULT_MSG = "result_msg";
	private final String TOAST_MSG = "toast_msg";
	
	/**
	 * States for isLiveCampaign: LIVE when a successful complete reply lists activities, NO_LIVE
	 * when it succeeds with none, UNKNWON initially and after any failed or unparseable complete
	 * call.
	 */
	private final int LIVE = 100;
	private final int NO_LIVE = 101;
	private final int UNKNWON = 102;
	private int isLiveCampaign;
	public static int availableSize = 0;
	
	private static ATLogger adv_Log = new ATLogger();
	/**
	 * These codes serve both as the request type given to the worker thread and as Message.what;
	 * the handler has cases for 0, 1, 2, 5, 6 and 7, while type 8 results go to a listener
	 * instead.
	 */
	private static final int TRACKING_CALLBACK = 0;
	private static final int COMPLETE_CALLBACK = 1;
	private static final int DEMOGRAPHIC_CALLBACK = 2;
	private static final int NETWORK_ERROR = 3;
	private static final int RESPONSE_ERROR = 4;
	private static final int REFERRER_CALLBACK = 5;
	private static final int SCHEDULE_CALLBACK = 6;
	private static final int PARTICIPATION_PROGRESS_CALLBACK = 8;
	private static final int COMPLETE_CPE_CALLBACK = 7;

	
	public ADBrixTracer(String appKey,
						String hashKey,
						String marketInfo, 
						boolean securityEnable, 
						boolean testServerEnable, 
						Context context) {
		super(appKey, 
			  hashKey, 
			  marketInfo, 
			  securityEnable, 
			  testServerEnable, 
			  context);
		
		// Starts as unknown until a complete call gets a reply.
		setIsLiveCampaign(UNKNWON);
	}
	
	/**
	 * Shows the toast at once, then re-shows it on every 100 ms tick and once more at finish, so
	 * the message stays up for about duration ms instead of the short toast length; for example,
	 * 3000 ms gives roughly 30 re-shows. A non-positive duration, or a null, empty or literal
	 * "null" message, shows nothing.
	 */
	private void makeCompleteToast(final Context context,final long duration, final String msg) {
		if(duration > 0 && msg != null && msg.length() > 0 && !msg.equals("null")){
			
			final Toast popupToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			
			popupToast.show();
			
			new CountDownTimer(duration, 100){
				
				@Override
				public void onFinish() {
					popupToast.show();
				}

				@Override
				public void onTick(long millisUntilFinished) {
					popupToast.show();
				}
			}.start();	
		}
	}
	
	/**
	 * Any parse error propagates to callbackCompleteADBrix, whose catch then sets the state back
	 * to unknown.
	 */
	private ATCampaignJsonParser parsingCompleteActivityJSON(String json) throws Exception, JSONException{
		ATCampaignJsonParser campaignParser = new ATCampaignJsonParser(json);
		campaignParser.AnalyzeCampaignActivityResponse();
		
		return campaignParser;
	}
	
	/**
	 * Warms the shared "imagecache" by downloading the trimmed URL with a no-op result callback
	 * and no target view; null or empty URLs are ignored, and errors are printed and swallowed so
	 * one bad URL does not stop the other theme downloads.
	 */
	private void preDownloadImage(String url) {
		try {
			if (url == null || url.length() < 1) {
				return;
			}

			// download resource from server
			String trimedUrl = url.trim();

			ImageDownloadAsyncCallback imgCallBack = new ImageDownloadAsyncCallback(trimedUrl, null, ImageCacheFactory.getInstance().get("imagecache"), null) {
				
				@Override
				public void onResultCustom(Bitmap result) {/*do nothing*/}
			}; 
			
			// do not set imageview. 
			CPECompletionHandler.getImageDownloader(context).download(trimedUrl, null, null, null, imgCallBack);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Re-saves unsent entries so they can be sent again: tracking entries go to the
	 * "activityForTracking" preferences, and CPE impression entries go to the impression DAO.
	 */
	private void restoreTrackingInfo(Context context, ArrayList<String> dataList, ArrayList<String> cpeImpressionDataList) {
		if(dataList != null) {
			SharedPreferences spref = context.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE); 
			SharedPreferences.Editor sPrefEditor = spref.edit();
			for(int i = 0; i < dataList.size(); i++) {
				String data = dataList.get(i);
				try {
					JSONObject jobj = new JSONObject(data);
					StringBuilder key = new StringBuilder();
					// The key is built as millis_group_activity_index, e.g. "<now>_shop_buy_2";
					// the index keeps keys distinct when the same group and activity repeat within
					// one millisecond.
					key.append(Calendar.getInstance().getTime().getTime());
					key.append("_").append(jobj.getString("group"));
					key.append("_").append(jobj.getString("activity"));
					key.append("_").append(i);
					sPrefEditor.putString(key.toString(), data);
				} catch(JSONException e) {
					// An entry that is not valid JSON or lacks group/activity is stored under
					// itself as key, so it is kept rather than dropped.
					sPrefEditor.putString(data, data);
					AdbrixLogger.Logging(context, "IGAW_QA", "error occurred during callbackTrackingADBrix : " + e.toString(), 0);
				}
			}
			// Commits once for the whole batch after the loop.
			sPrefEditor.commit();
		}
		
		if(cpeImpressionDataList != null) {
			CPEPromotionImpressionDAO dao = CPEPromotionImpressionDAO.getInstance();
			for(int i = 0; i < cpeImpressionDataList.size(); i++) {
				String data = cpeImpressionDataList.get(i);
				try {
					JSONObject jobj = new JSONObject(data);

					// Each impression needs int campaign_key and resource_key plus string
					// space_key and created_at; if any is missing, the JSONException is caught
					// below and that impression is logged and dropped.
					dao.setImpressionData(context, jobj.getInt("campaign_key"), jobj.getInt("resource_key"), jobj.getString("space_key"), jobj.getString("created_at"));
				} catch(JSONException e) {
					AdbrixLogger.Logging(context, "IGAW_QA", "error occurred during callbackTrackingADBrix : " + e.toString(), 0);
				}
			}			
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the tracer, so every
	 * callback and toast runs on that thread rather than on the worker.
	 */
	Handler HttpThreadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				// There is no case for PARTICIPATION_PROGRESS_CALLBACK, so the message the worker
				// sends for that type is ignored here.
				switch(msg.what) {
				case TRACKING_CALLBACK:
					// "save" is false as packed by trackingForADBrix and set to true by the worker
					// only when the request failed or returned no body.
					callbackTrackingADBrix(msg.obj.toString(), msg.getData().getStringArrayList("data"), msg.getData().getStringArrayList("imp_list"), msg.getData().getBoolean("save"));
				break;
				
				case COMPLETE_CALLBACK:
					callbackCompleteADBrix(msg.obj.toString(), msg.getData().getStringArrayList("data"));
				break;
				
				case COMPLETE_CPE_CALLBACK:
					callbackCompleteCPE(msg.obj.toString(), msg.getData().getStringArrayList("data"), msg.getData().getStringArrayList("imp_list"), msg.getData().getIntegerArrayList("conversion_list"));
				break;
				
				case DEMOGRAPHIC_CALLBACK:
					callbackDemographicADBrix(msg.obj.toString());
				break;
				
				case REFERRER_CALLBACK:
					callbackReferrerADBrix(msg.obj.toString(), msg.getData().getStringArrayList("data"));
				break;
				
				case SCHEDULE_CALLBACK:
					callbackGetSchedule(msg.obj.toString());
				break;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
	            
				// A callback exception is reported with its full stack trace as text; failures
				// while reporting are only printed.
				try {														
			        StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw));
					String exceptionAsString = sw.toString();	         	      
					ADBrixManager.error("AB_NetworkHandlerError", exceptionAsString);
				}
	            catch (Exception ex) {
					ex.printStackTrace();
	            }				
			}
		}
	};
	
	/**
	 * One thread per request: it posts the form parameters to url and routes the outcome back
	 * through the outer HttpThreadHandler. As an inner class, it uses the outer tracer's context
	 * and handler.
	 */
	class HttpThreadForPostTracking extends Thread{

		private Context tContext;
		private String url = "";
		
		private List<NameValuePair> paramValuePair;
		
		private HttpCallbackListener listener;
		/**
		 * Starts empty, so when a non-tracking request fails before a body arrives, its callback
		 * receives "" rather than null. The callback's null check then does not fire, but new
		 * JSONObject("") throws and that callback's catch handles it.
		 */
		private String httpResponseString = "";
		private int requestType = 0;

		private Bundle data; 
		
		public HttpThreadForPostTracking(Context context, String url, List<NameValuePair> paramValuePair, Bundle data, int ReqType, HttpCallbackListener listener) {
			this.url = url;
			this.requestType = ReqType;
			this.paramValuePair = paramValuePair;
			this.listener = listener;
			this.tContext = context;
			this.data = data;
		}
		
		@Override
		public void run() {
			try {
	            BasicHttpParams myParams = new BasicHttpParams();	           
	           
	            // Connect and read timeouts are both 10 s for tracking, 20 s for referral and 5 s
	            // for every other request type.
	            if(requestType == TRACKING_CALLBACK){
	            	HttpConnectionParams.setConnectionTimeout(myParams, 10000); //10초
					HttpConnectionParams.setSoTimeout(myParams, 10000);
	            } else if(requestType == REFERRER_CALLBACK) {
					HttpConnectionParams.setConnectionTimeout(myParams, 20000);
					HttpConnectionParams.setSoTimeout(myParams, 20000);
				}else{
	            	HttpConnectionParams.setConnectionTimeout(myParams, 5000); //5초
					HttpConnectionParams.setSoTimeout(myParams, 5000);
	            }
	            		
				HttpClient httpclient =  new DefaultHttpClient(myParams);
				
				HttpPost httppost = new HttpPost(url);
				
				// Used only in the log line: keeps the last path segment, e.g.
				// "/v1/tracking/SetUserDemographic" becomes "SetUserDemographic"; a path ending in
				// "/" is logged whole.
				String reqName = httppost.getURI().getPath();
				
				try{
					if(reqName.contains("/")){
						// keep only the last path segment
						if(reqName.lastIndexOf("/") < reqName.length() - 1){
							reqName = reqName.substring(reqName.lastIndexOf("/") + 1);
						}
					}
				}catch(Exception e){}
				
				AdbrixLogger.Logging(context, "IGAW_QA", "ADBrix HTTP thread > reqName : "+ reqName + ", param size: " +  paramValuePair.size(), Log.DEBUG, false);
				
				// The parameters are sent as a UTF-8 form-encoded body.
				httppost.setEntity(new UrlEncodedFormEntity(paramValuePair, "UTF-8"));
				
				HttpEntity httpEntity = httpclient.execute(httppost).getEntity();
				
				
				// With a body, the reply always goes to the handler first; for participation
				// progress it is then also parsed here and passed to the listener, with null
				// passed if parsing fails.
				if(httpEntity != null) {
					httpResponseString = EntityUtils.toString(httpEntity);
					AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, HTTP_thread > requestType : " + requestType + " (0: tracking, 2: demo, 5: referrer, 6: schedule, 7 : complete, 8 : progress)", Log.DEBUG);
					AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, HTTP_thread > responseResult : " + httpResponseString, Log.DEBUG);
					
					Message msg = new Message();
					msg.what = requestType;
					msg.obj = httpResponseString;
					// The Bundle may be null for demographic, schedule and progress requests,
					// which carry no local data.
					msg.setData(data);
					HttpThreadHandler.sendMessage(msg);
					
					if(requestType == PARTICIPATION_PROGRESS_CALLBACK) {
						
						if(httpResponseString == null)
							throw new Exception("responseResult null Error");
						
						try {
							AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, get participation progress result : " + httpResponseString, Log.DEBUG);
							ParticipationProgressResponseModel responseModel = JSON2ScheduleConverter.json2ParticipationProgressModel(httpResponseString);
							listener.callback(responseModel);
						}catch(Exception e) {
							listener.callback(null);
							e.printStackTrace();
							AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, get participation progress error : " + e.toString(), Log.DEBUG);
						}
					}
				}
				else {
					Log.d(TAG, "HttpThreadForPostTracking >> httpEntity == null");
					// With no body, only tracking is reported, with save set so its callback
					// re-saves the entries; other request types get no message, and the progress
					// listener is not called.
					if(requestType == TRACKING_CALLBACK) {
						Message msg = new Message();
						msg.what = requestType;
						msg.obj = httpResponseString;
						data.putBoolean("save", true);
						msg.setData(data);
						HttpThreadHandler.sendMessage(msg);
					}
				}
			}
			catch(SocketTimeoutException e) {

				if(e!=null){
	    			e.printStackTrace();
	    			adv_Log.Logging(TAG, new Throwable().getStackTrace(), e.getMessage()+":"+url, 0);
	    		}
				// On a socket timeout, tracking is reported with an empty response and save=true
				// so its data is re-saved; other types get whatever response was read (normally
				// ""), and the progress listener receives null.
				if(requestType == TRACKING_CALLBACK) {
					Message msg = new Message();
					msg.what = requestType;
					msg.obj = "";
					data.putBoolean("save", true);
					msg.setData(data);
					HttpThreadHandler.sendMessage(msg);
				}
				else {
					Message msg = new Message();
					msg.what = requestType;
					msg.obj = httpResponseString;	
					msg.setData(data);
					HttpThreadHandler.sendMessage(msg);
					if(requestType == PARTICIPATION_PROGRESS_CALLBACK)
						listener.callback(null);
				}
			}
			catch(ConnectTimeoutException e) {

				if(e!=null){
	    			e.printStackTrace();
	    			adv_Log.Logging(TAG, new Throwable().getStackTrace(), e.getMessage()+":"+url, 0);
	    		}
				if(requestType == TRACKING_CALLBACK) {
					Message msg = new Message();
					msg.what = requestType;
					msg.obj = "";
					data.putBoolean("save", true);
					msg.setData(data);
					HttpThreadHandler.sendMessage(msg);
				}
				else {
					Message msg = new Message();
					msg.what = requestType;
					msg.obj = httpResponseString;	
					msg.setData(data);
					HttpThreadHandler.sendMessage(msg);
					if(requestType == PARTICIPATION_PROGRESS_CALLBACK)
						listener.callback(null);
				}
			}
			catch(Exception e) {

				if(e!=null){
	    			e.printStackTrace();
	    			adv_Log.Logging(TAG, new Throwable().getStackTrace(), e.getMessage()+":"+url, 0);
	    		}
				if(requestType == TRACKING_CALLBACK) {
					Message msg = new Message();
					msg.what = requestType;
					msg.obj = "";	
					data.putBoolean("save", true);
					msg.setData(data);
					HttpThreadHandler.sendMessage(msg);
				}
				else {
					Message msg = new Message();
					msg.what = requestType;
					msg.obj = httpResponseString;	
					msg.setData(data);
					HttpThreadHandler.sendMessage(msg);
					if(requestType == PARTICIPATION_PROGRESS_CALLBACK)
						listener.callback(null);
				}
			}
		}
	} 	
	
	/**
	 * Runs on the handler thread. An empty or null reply re-saves the lists only when the worker
	 * flagged a failure, then throws purely to reach the logging catch. When "Result" is false,
	 * both lists are re-saved, but only if dataList has entries. When "Result" is true, the sent
	 * entries count as delivered and nothing is kept.
	 */
	public void callbackTrackingADBrix(String responseResult, ArrayList<String> dataList, ArrayList<String> cpeImpressionDataList, boolean isSave) {
		try {
    		
    		if(responseResult == null || responseResult.equals("")) {
				if(isSave) {
					restoreTrackingInfo(context, dataList, cpeImpressionDataList);
				}
    			throw new Exception("responseResult null Error");
    		}
    		

			AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, tracking response result : " + responseResult, Log.DEBUG, false);
    		
    		JSONObject resultJSON = new JSONObject(responseResult);
    		// A reply without a boolean "Result" throws here and is only logged, so nothing is
    		// re-saved.
    		if(!resultJSON.getBoolean(RESULT) && dataList != null && dataList.size() != 0)
    		{
    			restoreTrackingInfo(context, dataList, cpeImpressionDataList);
    		}
		}
		catch(Exception e) {
			e.printStackTrace();
    		StackTraceElement[] stacks = new Throwable().getStackTrace();
    		adv_Log.Logging(TAG, stacks, e.getMessage(), 0);
		}
	}
	
	/**
	 * Builds the tracking payload from the pending entries and impressions, encrypts it with the
	 * hash key and posts it as "j" with the app key as "k". The lists travel in the Bundle so
	 * callbackTrackingADBrix can re-save them if the send fails. An exception before the thread
	 * starts is only logged, and the lists are not re-saved here.
	 */
	public void trackingForADBrix(ATRequestParameter atrp, Context context, ArrayList<String> dataList, ArrayList<String> cpeImpressionDataList) { 
		try { 
			Log.d(TAG, "trackingForADBrix");
			
			String rawData = atrp.getTrackingParameterForADBrix(context, dataList, cpeImpressionDataList);
			
			String encryptedData = ATAESGetTrackParam.encrypt(rawData, atrp.getHashkey()); 
			
			List<NameValuePair> callParamList = new ArrayList<NameValuePair>();
			callParamList.add(new BasicNameValuePair("j", encryptedData));
			callParamList.add(new BasicNameValuePair("k", atrp.getAppkey()+""));
			
			Bundle data = new Bundle();
			data.putStringArrayList("data", dataList);
			data.putStringArrayList("imp_list", cpeImpressionDataList);
			data.putBoolean("save", false);
			
			final HttpThreadForPostTracking trackingThread =
					new HttpThreadForPostTracking(context, TRACKING_REQUEST_URL_FOR_ADBrix, callParamList, data, TRACKING_CALLBACK, null);
				
			// As daemon threads, the requests never keep the process alive on their own.
			trackingThread.setDaemon(true);
			trackingThread.start();
			
		} catch (Exception e) {   
			e.printStackTrace();

    		StackTraceElement[] stacks = new Throwable().getStackTrace();
    		adv_Log.Logging(TAG, stacks, e.getMessage(), 0);
		}	
	}
	
	
	/**
	 * Posts the completion payload, encrypted with encrypt_hashkey, using the parameter name
	 * "appkey" rather than "k". The sent keys go in the Bundle so the callback can remove them
	 * from the "activityForComplete" preferences once the server accepts them.
	 */
	public void completeCallForADBrix(ATRequestParameter atrp, Context context, ArrayList<String> dataList) {
		try {
			Log.d(TAG, "completeCallForADBrix");
			
			String rawData = atrp.getCompleteParameterForADBrix(dataList, null);
			
			String encryptedData = ATAESGetTrackParam.encrypt_hashkey(rawData, atrp.getHashkey()); 
			
			List<NameValuePair> callParamList = new ArrayList<NameValuePair>();
			callParamList.add(new BasicNameValuePair("appkey", atrp.getAppkey()+""));
			callParamList.add(new BasicNameValuePair("j", encryptedData));
			
			Bundle data = new Bundle();
			data.putStringArrayList("data", dataList);
			
			final HttpThreadForPostTracking completeThread =
					new HttpThreadForPostTracking(context, COMPLETE_REQUEST_URL_FOR_ADBrix, callParamList, data, COMPLETE_CALLBACK, null);
			
			completeThread.setDaemon(true);
			completeThread.start();			
			
		} catch(Exception e) {
			// A failure before sending leaves the campaign state unknown, the same as a failed
			// reply would.
			setIsLiveCampaign(UNKNWON);
			
			e.printStackTrace();
    		StackTraceElement[] stacks = new Throwable().getStackTrace();
    		adv_Log.Logging(TAG, stacks, e.getMessage(), 0);
		}
		
	}
	
	/**
	 * A true result sets LIVE or NO_LIVE depending on whether activities came back and removes
	 * each sent key from "activityForComplete". It then shows the popup only when the reply asks
	 * for one. A false result or any exception sets UNKNWON and leaves the stored entries in place
	 * for a later attempt.
	 */
	public void callbackCompleteADBrix(String responseResult, ArrayList<String> dataList) {		    	
    	try {
    		if(responseResult == null)
    			throw new Exception("responseResult null Error");
    		
    		adv_Log.Logging(TAG, "responseResult "+responseResult, Log.DEBUG);
    		
    		ATCampaignJsonParser parser = parsingCompleteActivityJSON(responseResult);    		
    		if(parser.getResult()) {
    			if(parser.getCampaignActivity() != null && parser.getCampaignActivity().size() > 0) {
    				setCompleteCampaignList(parser.getCampaignActivity());
    				setIsLiveCampaign(LIVE);
				}else {
    				setIsLiveCampaign(NO_LIVE);
				}
    			    			    			
    			// Only keys present in the preferences are removed, and all removals are committed
    			// together.
    			if(dataList != null && dataList.size()>0) {
    				SharedPreferences spref = context.getSharedPreferences("activityForComplete", Context.MODE_PRIVATE); 
    				SharedPreferences.Editor sPrefEditor = spref.edit();
    				for(int i=0;i<dataList.size();i++) {
    					String key;
    					key = dataList.get(i);
    					if(spref.contains(key)) {
    						sPrefEditor.remove(key);
    					}
    				}
    				sPrefEditor.commit();    				
    			}
    			
    			// response toast data
    			boolean isPopUp = parser.getIsPopUp();
    			String title = parser.getTitle();    			
    			String msg = parser.getMessage();
    			int maxStep = parser.getMaxStep();
    			int currentStep = parser.getCurrentStep();
    			
    			if(isPopUp){
    				makeToastPopup(isPopUp, title, msg, maxStep, currentStep);
				}
    			
    		}else{
    			setIsLiveCampaign(UNKNWON);
    		}
		}
		catch(Exception e) {

			setIsLiveCampaign(UNKNWON);
			
			e.printStackTrace();
    		StackTraceElement[] stacks = new Throwable().getStackTrace();
    		adv_Log.Logging(TAG, stacks, e.getMessage(), 0);
		}
    }
	
	/**
	 * Posts the encrypted demographic data with no Bundle, because the stored copy in
	 * "demoForTracking" is cleared on success rather than passed along.
	 */
	public void demographicCallForADBrix(ATRequestParameter atrp, Context context) {
		try {
			Log.d(TAG, "demoCallForADBrix");
			
			String rawData = atrp.getDemographicParameter();
			
			String encryptedData = ATAESGetTrackParam.encrypt(rawData, atrp.getHashkey()); 
			
			List<NameValuePair> callParamList = new ArrayList<NameValuePair>();
			callParamList.add(new BasicNameValuePair("j", encryptedData));	
			callParamList.add(new BasicNameValuePair("k", atrp.getAppkey()+""));
			
			final HttpThreadForPostTracking trackingThread =
					new HttpThreadForPostTracking(context, DEMOGRAPHIC_REQUEST_URL_FOR_ADBrix, callParamList, null, DEMOGRAPHIC_CALLBACK, null);
			
			trackingThread.setDaemon(true);
			trackingThread.start();
			
		} catch(Exception e) {
			e.printStackTrace();
    		StackTraceElement[] stacks = new Throwable().getStackTrace();
    		adv_Log.Logging(TAG, stacks, e.getMessage(), 0);
		}
	}
	
	 /**
	  * A true "Result" clears every entry in "demoForTracking"; a false result, a missing "Result"
	  * or an unparseable reply leaves the entries stored so they can be sent again.
	  */
	 public void callbackDemographicADBrix(String responseResult) {
	    	try {
	    		if(responseResult == null)
	    			throw new Exception("responseResult null Error");
	    		
	    		JSONObject resultJSON = new JSONObject(responseResult);
	    		if(resultJSON.getBoolean(RESULT)) {
	    			// demographic data delivered, clear the saved copy
	    			
	    			SharedPreferences spref = context.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE);     		
	    			SharedPreferences.Editor sPrefEditor = spref.edit();
	    			sPrefEditor.clear();
	    			sPrefEditor.commit();
	    		}
	    		else {
	    			
	    			adv_Log.Logging(TAG, "callbackDemographicADBrix "+" false", Log.DEBUG);
	    			
	    		}
			}
			catch(Exception e) {
				e.printStackTrace();
	    		StackTraceElement[] stacks = new Throwable().getStackTrace();
	    		adv_Log.Logging(TAG, stacks, e.getMessage(), 0);
			}
	    }
	 
	 /**
	  * Asks for the campaign schedule without encryption, sending app key, language, country and
	  * OS release. "os" and "version" both carry "a_" plus the release, e.g. release "9" gives
	  * "a_9", and an empty release gives "a_". The checksum is the held container's value, or "0"
	  * when there is no container or checksum.
	  */
	 public void getScheduleForADBrix(ATRequestParameter atrp, Context context, ScheduleContainer container){
		 try {
			  Log.d(TAG, "getScheduleCallForADBrix");
			  Log.d("IGAW_QA", "getScheduleForADBrix > getSchedule call send.");
				
			  Locale locale = Locale.getDefault();
			  
			  String operatingSystem = "";
			  if (Build.VERSION.RELEASE != null && !Build.VERSION.RELEASE.equalsIgnoreCase("")) {
					operatingSystem = Build.VERSION.RELEASE;
			  }
			  
			  List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
			  valuePair.add(new BasicNameValuePair("k", atrp.getAppkey()+""));				// appkey
			  valuePair.add(new BasicNameValuePair("la",locale.getLanguage()));				// language
			  valuePair.add(new BasicNameValuePair("co",locale.getCountry()));				// country			  	
			  valuePair.add(new BasicNameValuePair("os", "a_"+operatingSystem));			// operating system
			  valuePair.add(new BasicNameValuePair("version", "a_"+operatingSystem));		// version
			  String checksum = "0";
			  if(container != null && container.getCheckSum() != null){
				  checksum = container.getCheckSum();
			  }
			  valuePair.add(new BasicNameValuePair("checksum", checksum));			// checksum
			   
			  final HttpThreadForPostTracking trackingThread =
						new HttpThreadForPostTracking(context, SCHEDULE_REQUEST_URL_FOR_ADBrix, valuePair, null, SCHEDULE_CALLBACK, null);
				
			  trackingThread.setDaemon(true);
			  trackingThread.start();
			  
		}catch(Exception e){
			e.printStackTrace();
    		StackTraceElement[] stacks = new Throwable().getStackTrace();
    		adv_Log.Logging(TAG, stacks, e.getMessage(), 0);
		}
	 }
	 	 
	 /**
	  * Replaces the static schedule with the parsed reply. A parse failure sets it to null and
	  * returns before any CPE restore or image preloading. Otherwise it restores pending CPE
	  * actions when a referral key is stored, then preloads the theme images and each promotion's
	  * slide and icon images.
	  */
	 public void callbackGetSchedule(String responseResult){
		 try {
	    		if(responseResult == null) {
	    			throw new Exception("responseResult null Error");
	    		}
	    		AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, get schedule response result : " + responseResult, Log.DEBUG);
	    		
	    		try{
					schedule = JSON2ScheduleConverter.json2ScheduleV2(context, responseResult);
					AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, schedule received, count =  " + (schedule != null ? "exist" : "null"), Log.DEBUG, false);
				}catch(Exception e){
					
					schedule = null;
					
					AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, schedule received, but parsing error occurred -> " + e.toString(), Log.DEBUG, false);
					
					return;
				}

	    		ATRequestParameter atrp = ATRequestParameter.getATRequestParameter(context);
	    		
				// With no referral key stored (-1), the restore is left to callbackReferrerADBrix,
				// which runs it after a successful referral reply if a schedule is loaded.
				if(atrp.getReferralKey() != -1) {
	    			CPECompletionHandler.restoreCPEAction(context, atrp, this);
	    		}
				
				//start download engagement resource
				
				if(schedule != null){
					
					if(	schedule.getSchedule() != null && 
						schedule.getSchedule().getMedia() != null && 
						schedule.getSchedule().getMedia().getTheme() != null){
						
						Theme theme = schedule.getSchedule().getMedia().getTheme();
						
						preDownloadImage(theme.getCirclePlayBtn());
						preDownloadImage(theme.getCloseBtn());
						preDownloadImage(theme.getMissionCheckOff());
						preDownloadImage(theme.getMissionCheckOn());
						preDownloadImage(theme.getPlayBtnAreaBG());
						preDownloadImage(theme.getSelectedAppArrow());
						preDownloadImage(theme.getSlideLeftBtn());
						preDownloadImage(theme.getSlideRightBtn());
						preDownloadImage(theme.getSquarePlayBtn());
						preDownloadImage(theme.getStepArrow());
						
					}
					
					// A promotion without display data has nothing to preload; errors within one
					// promotion are caught per promotion, so the rest still load.
					for(Promotion promotion : schedule.getSchedule().getPromotions()){
						
						if(promotion.getDisplay() == null)
							continue;
						
						try{
							for(String resource : promotion.getDisplay().getSlide().getResource()){
								ImageDownloadAsyncCallback imgCallBack = new ImageDownloadAsyncCallback(resource, null, ImageCacheFactory.getInstance().get("imagecache"), null) {
									
									@Override
									public void onResultCustom(Bitmap result) {/*do nothing*/}
								}; 
								
								// download slide image resource to memory
								CPECompletionHandler.getImageDownloader(context).download(resource, null, null, null, imgCallBack);
							}
							
							ImageDownloadAsyncCallback imgCallBack = new ImageDownloadAsyncCallback(promotion.getDisplay().getIcon().getResource(), null, ImageCacheFactory.getInstance().get("imagecache"), null) {
								
								@Override
								public void onResultCustom(Bitmap result) {/*do nothing*/}
							}; 
							
							// download icon image resource to memory 
							CPECompletionHandler.getImageDownloader(context).download(promotion.getDisplay().getIcon().getResource(), null, null, null, imgCallBack);
									
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				
	    	}
			catch(Exception e) {
				e.printStackTrace();
	    		StackTraceElement[] stacks = new Throwable().getStackTrace();
	    		adv_Log.Logging(TAG, stacks, e.getMessage(), 0);
			}
	 }
	 
	 /**
	  * The encrypted payload is built first, but the request is sent only while the stored
	  * referral key is below 1; otherwise the saved referral info is kept and nothing is posted.
	  */
	 public void referrerCallForADBrix(ATRequestParameter atrp, Context context, ArrayList<String> dataList) {
		 try {
			Log.d(TAG, "referrerCallForADBrix");
			
			String rawData = atrp.getReferrerTrackingParameter(context, dataList, null);
			
			String encryptedData = ATAESGetTrackParam.encrypt_hashkey(rawData, atrp.getHashkey()); 
			
			if(atrp.getReferralKey()<1) {
				Log.d("IGAW_QA", "referrerCallForADBrix > referral call send.");
				
				List<NameValuePair> callParamList = new ArrayList<NameValuePair>();
				callParamList.add(new BasicNameValuePair("k", atrp.getAppkey()+""));
				callParamList.add(new BasicNameValuePair("j", encryptedData));
				
				Bundle data = new Bundle();
				data.putStringArrayList("data", dataList);
				
				final HttpThreadForPostTracking referralThread =
						new HttpThreadForPostTracking(context, REFERRER_REQUEST_URL_FOR_ADBrix, callParamList, data, REFERRER_CALLBACK, null);

				referralThread.setDaemon(true);
				referralThread.start();	
			}else {
				Log.d("IGAW_QA",  "ADBrixTracer > referrerCallForADBrix() : referral call info already saved.");
				
			}
		} catch(Exception e) {
			e.printStackTrace();
    		StackTraceElement[] stacks = new Throwable().getStackTrace();
    		adv_Log.Logging(TAG, stacks, e.getMessage(), 0);
		}
	}
	 
	 /**
	  * A null reply, a false "Result" or any exception re-saves the referral data through
	  * ActivityInfoDAO. On success with "Data", each new conversion key is cached and its
	  * engagement's completion toast is shown. The referral key, the optional channel type and the
	  * user number are then stored. When a schedule is loaded, pending CPE actions are restored
	  * last.
	  */
	 public void callbackReferrerADBrix(String responseString, ArrayList<String> dataList) {
		 try {
	    		if(responseString == null) {
	    			ActivityInfoDAO.restoreReferralTrackingInfo(context, dataList);
	    			
	    			Log.d("IGAW_QA","ADBrixTracer, responseResult null Error");
	    			
	    			return;
	    		}
	    		Log.d("IGAW_QA","ADBrixTracer, getReferral response String : " + responseString);
	    		
	    		ATRequestParameter atrp = ATRequestParameter.getATRequestParameter(context);
	    		
	    		JSONObject resultJSON = new JSONObject(responseString);
	    		if(resultJSON.getBoolean(RESULT)) {
	    			if(!resultJSON.isNull(DATA)) {
	    				
		    			String data = resultJSON.getString(DATA);
	    				JSONObject object = new JSONObject(data);
	    				
	    				JSONArray conversionKeys = new JSONArray(object.getString("conversion_key_list"));
	    				
	    				for(int i = 0; i < conversionKeys.length(); i++){
	    					
	    					int key = conversionKeys.getInt(i);
	    					
	    					Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > key : " + key);
		    					
		    				// conversion key not cached yet ?
		    				if(key != -1 && (atrp.getConversionCache() == null || !atrp.getConversionCache().contains(key))){
		    					atrp.setConversionCache(key);
		    						
		    					if(schedule != null){
		    						// Every engagement with the matching conversion key gets its
		    						// toast; the loop does not stop at the first match.
		    						for(int j = 0 ; j < schedule.getSchedule().getEngagements().size(); j++) {		
		    							Engagement engagement = schedule.getSchedule().getEngagements().get(j);

		    	    					if(engagement.getConversionKey() == key) {

		    								String tempToastMsg = engagement.getDisplayData().getCompleteMessage();
		    								
		    								AdbrixLogger.Logging(context, "IGAW_QA", "callback complete cpe by referral > msg : " + tempToastMsg + ", duration : " + engagement.getDisplayData().getCompleteToastMSec(), Log.DEBUG);

		    								if(engagement.getDisplayData().getCompleteToastMSec() > 0 && tempToastMsg != null && tempToastMsg.length() > 0 && !tempToastMsg.equals("null")){
		    									makeCompleteToast(context, engagement.getDisplayData().getCompleteToastMSec(), tempToastMsg);
		    								}
		    	    					}
		    						}
		    					}
		    				}
		    			}
	    					
	    				// A missing referralKey or user_no throws into the catch, after conversion
	    				// keys have already been cached and toasts shown.
	    				long referralKey = object.getLong(REFERRALKEY);
	    				
	    				int channelType = -1; 
	    				
	    				// channel_type is optional; absent or null keeps -1, and the stored
	    				// channel type is then left unchanged.
	    				if(object.has(CHANNEL_TYPE) && !object.isNull(CHANNEL_TYPE))
	    					channelType = object.getInt(CHANNEL_TYPE); 

	    				Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > referralKey : " + referralKey);
	    				
	    				if(referralKey != -1){
	    					atrp.setADBrixUserInfo_ReferralKey(referralKey);
	    				}
	    				
	    				if(channelType != -1){
	    					atrp.setChannelType(channelType);
	    				}
	    				
	    				long adbrixUserNo = object.getLong(ADBRIX_USER_NO);
	    				Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > adbrix_user_no : " + adbrixUserNo);
	    				
	    				// The user number is stored together with the current time in
	    				// milliseconds.
	    				atrp.setADBrixUserInfo(adbrixUserNo, System.currentTimeMillis());
	    			}
	    			
	    			if(schedule != null) {
	    				ATRequestParameter parameter = ATRequestParameter.getATRequestParameter(context);
	    				CPECompletionHandler.restoreCPEAction(context, parameter, this);
	    			}
	    		}
	    		else {
	    			ActivityInfoDAO.restoreReferralTrackingInfo(context, dataList);
	    			
	    			adv_Log.Logging(TAG, "callbackReferrerADBrix "+" false", Log.DEBUG); 
	    		}
			}
			catch(Exception e) {
				ActivityInfoDAO.restoreReferralTrackingInfo(context, dataList);
				e.printStackTrace();
	    		StackTraceElement[] stacks = new Throwable().getStackTrace();
	    		adv_Log.Logging(TAG, stacks, e.getMessage(), 0);
			}
	    }
	 
	 /**
	  * Sends completed CPE conversions together with tracking and impression data.
	  */
	 public void completeCPECallForADBrix(ATRequestParameter atrp, Context context, ArrayList<String> dataList, ArrayList<String> cpeImpressionDataList,  ArrayList<Integer> completeConversions) {
		 // Sends tracking entries, impressions and completed conversion keys in one encrypted
		 // payload. All three lists go into the Bundle, so on failure callbackCompleteCPE can
		 // re-save the entries and queue every conversion for retry.
		 try {
			 Log.d(TAG, "completeCPECallForADBrix");
						
			String rawData = atrp.getTrackingParameterForADBrix(context, dataList, cpeImpressionDataList, completeConversions);
			
			String encryptedData = ATAESGetTrackParam.encrypt_hashkey(rawData, atrp.getHashkey()); 
			
			Log.d("IGAW_QA", "completeCPECallForADBrix > completeCPE call send.");
			
			List<NameValuePair> callParamList = new ArrayList<NameValuePair>();
			callParamList.add(new BasicNameValuePair("k", atrp.getAppkey()+""));
			callParamList.add(new BasicNameValuePair("j", encryptedData));
			
			Bundle data = new Bundle();
			data.putStringArrayList("data", dataList);
			data.putStringArrayList("imp_list", cpeImpressionDataList);
			data.putIntegerArrayList("conversion_list", completeConversions);
			
			final HttpThreadForPostTracking trackingThread =
					new HttpThreadForPostTracking(context, COMPLETE_CPE_REQUEST_URL_FOR_ADBrix, callParamList, data, COMPLETE_CPE_CALLBACK, null);
			
			trackingThread.setDaemon(true);
			trackingThread.start();
			 
		 
		 } catch(Exception e) {
			e.printStackTrace();
    		StackTraceElement[] stacks = new Throwable().getStackTrace();
    		adv_Log.Logging(TAG, stacks, e.getMessage(), 0);
		}
	 }
	 
	 /**
	  * Handles the per-conversion results in "conversion_result". Result code 1 caches the key and
	  * shows the first matching engagement's completion toast. Any other code queues the key in
	  * the retry DAO. Either way the key is removed from the "completeConversions" preferences.
	  */
	 public void callbackCompleteCPE(String complete_response_result, ArrayList<String> dataList,  ArrayList<String> cpeImpressionDataList, ArrayList<Integer> completeConversions) {
		 try {
			if(complete_response_result == null) {
				throw new Exception("complete CPE null Error");
			}

			Log.d("IGAW_QA","ADBrixTracer, callbackReferrerADBrix > responseString : " + complete_response_result);
			
			ATRequestParameter atrp = ATRequestParameter.getATRequestParameter(context);

			JSONObject resultJSON = new JSONObject(complete_response_result);
			// A true result with "Data" but no "conversion_result" changes nothing; a false result
			// or a null "Data" takes the re-save branch below.
			if(resultJSON.getBoolean(RESULT) && !resultJSON.isNull(DATA)) {
				String data = resultJSON.getString(DATA);
				JSONObject dataJson = new JSONObject(data);
				if(dataJson.has(CONVERSION_RESULT) && !dataJson.isNull(CONVERSION_RESULT)) {
					JSONArray array = dataJson.getJSONArray(CONVERSION_RESULT);
					SharedPreferences spref = context.getSharedPreferences("completeConversions", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = spref.edit();
					List<Integer> retryKeys = new ArrayList<Integer>();
					int key;
					for(int i=0; i < array.length(); i++) {
						JSONObject jObj = array.getJSONObject(i);
						// Entries missing conversion_key or result_code are skipped, leaving their
						// stored preference untouched.
						if(jObj.has(CONVERSION_KEY) && !jObj.isNull(CONVERSION_KEY) && jObj.has(RESULT_CODE) && !jObj.isNull(RESULT_CODE)) {
							key = jObj.getInt(CONVERSION_KEY);
							int resultCode =  jObj.getInt(RESULT_CODE);
							Engagement e = null;
							// With no schedule loaded, the loop runs over an empty list, so e
							// stays null and no toast is shown.
							for(Engagement engagement : schedule != null ? schedule.getSchedule().getEngagements() : new ArrayList<Engagement>()) {
								if(engagement.getConversionKey() == key) {
									e = engagement;
									break;
								}
							}

							if(resultCode == 1) {
								atrp.setConversionCache(key);
								// a conversion with no engagement in the schedule has no message to show
								if(e != null) {
									String msg = e.getDisplayData().getCompleteMessage();
								
									AdbrixLogger.Logging(context, "IGAW_QA", "callback complete cpe > msg : " + msg + ", duration : " + e.getDisplayData().getCompleteToastMSec(), Log.DEBUG, false);

									if(e.getDisplayData().getCompleteToastMSec() > 0 && msg != null && msg.length() > 0 && !msg.equals("null")){
										makeCompleteToast(context, e.getDisplayData().getCompleteToastMSec(), msg);
									}
								}

								AdbrixLogger.Logging(context, "IGAW_QA", "callback complete cpe > key : " + key, Log.DEBUG, false);
							}
							else {
								ConversionDAOForRetryCompletion dao = ConversionDAOForRetryCompletion.getDAO(context);
								dao.updateOrInsertConversionForRetry(key);
								AdbrixLogger.Logging(context, "IGAW_QA", "callback complete cpe error occurred : resultCode = " + resultCode, Log.DEBUG, false);
							}

							// Removal is committed per entry, so results already handled stay
							// applied even if a later entry throws.
							editor.remove(""+key);
							editor.commit();
						}
					}
				}
			} else {
				
				// On a rejected reply, both lists are re-saved and every conversion sent is queued
				// for retry.
				restoreTrackingInfo(context, dataList, cpeImpressionDataList);

				ConversionDAOForRetryCompletion dao = ConversionDAOForRetryCompletion.getDAO(context);
				for(Integer key : completeConversions) {
					dao.updateOrInsertConversionForRetry(key);
				}
				
				AdbrixLogger.Logging(context, "ADBrixTracer", "complete cpe error : result false", Log.DEBUG, false);
			}
		} catch(Exception e) {
			// The failure path repeats the rejected-reply handling; errors inside it are swallowed
			// so the handler thread is not interrupted.
			try{
				restoreTrackingInfo(context, dataList, cpeImpressionDataList);

				ConversionDAOForRetryCompletion dao = ConversionDAOForRetryCompletion.getDAO(context);
				for(Integer key : completeConversions) {
					dao.updateOrInsertConversionForRetry(key);
				}

				AdbrixLogger.Logging(context, "IGAW_QA", "callback complete cpe error occurred -> " + e.toString() + e.getMessage(), Log.DEBUG, false);

				e.printStackTrace();
			 }
			 catch(Exception e1) {

		 	}
		}
	 }
	 
	 /**
	  * Posts app key "ak", campaign key "ck" and user id "puid" unencrypted. The listener is
	  * called on the worker thread, with the parsed model or with null after a parse error or a
	  * timeout or other request failure. If the reply has no body, the listener is not called.
	  */
	 public void getParticipationProgressForADBrix(ATRequestParameter atrp, Context context, String appKey, int campaignKey, String userId, HttpCallbackListener<ParticipationProgressResponseModel> callbackListener) {
		 try {
				Log.d(TAG, "getParticipationProgressCallForADBrix");
				
				AdbrixLogger.Logging(context, "IGAW_QA", "getParticipationProgressForADBrix > getParticipationProgress call send. ck = " + campaignKey + ", puid = " + userId + ", appKey = " + appKey, Log.DEBUG, true);
					
				List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
				valuePair.add(new BasicNameValuePair("ak", appKey));			// app key
				valuePair.add(new BasicNameValuePair("ck", campaignKey+""));				// campaign key
				valuePair.add(new BasicNameValuePair("puid", userId));		// user id
				
				final HttpThreadForPostTracking trackingThread =
						new HttpThreadForPostTracking(context, PARTICIPATION_PROGRESS_REQUEST_URL_FOR_ADBrix, valuePair, null, PARTICIPATION_PROGRESS_CALLBACK, callbackListener);
					
				trackingThread.setDaemon(true);
				trackingThread.start();
			} catch(Exception e) {
				e.printStackTrace();
	    		StackTraceElement[] stacks = new Throwable().getStackTrace();
	    		adv_Log.Logging(TAG, stacks, e.getMessage(), 0);
			}
	 }
	 
	 /**
	  * Expects one of LIVE, NO_LIVE or UNKNWON; the value is not checked.
	  */
	 public void setIsLiveCampaign(int state) {
			isLiveCampaign = state;
	}

	public int getIsLiveCampaign() {
		return isLiveCampaign;
	}

	/**
	 * Returns the shared static list itself, which is null until a successful complete reply lists
	 * activities.
	 */
	public List<String> getCompleteCampaignList() {
		return completeCampaignList;
	}
	
	/**
	 * Static, so the list replaces the one seen by every tracer instance.
	 */
	public static void setCompleteCampaignList(List<String> completeCampaignList) {
		ADBrixTracer.completeCampaignList = completeCampaignList;
	}
}
