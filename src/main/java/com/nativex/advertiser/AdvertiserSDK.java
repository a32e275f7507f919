package com.nativex.advertiser;

import android.app.Activity;
import android.content.Context;

import com.nativex.common.ExternalTrackingManager;
import com.nativex.common.Log;
import com.nativex.common.StatsDManager;

/**
 * <p>
 * <i> The {@link AdvertiserSDK} class is responsible for providing APIs to be used </i>
 * <i> for applications to obtain referral campaign information and send feedback to the </i>
 * <i> to the OfferCowboy referral servers. </i>
 * <p>
 * 
 * The {@link AdvertiserSDK} contains only two APIs named {@link AdvertiserSDK#appWasRun(int)} and
 * {@link AdvertiserSDK#actionTaken(int)}
 * 
 * <p>
 * <code>appWasRun(int)</code>: This api has to be called by the application during it's startup process...i.e at the application's 
 * main activity. On the first time call, it gives campaign information for installation tracking to the application and then 
 * for subsequent calls only appWasRun callbacks will be given.
 * 
 * <p>
 * <code>actionTaken(int)</code>: This api lets you notify the advertising platform an in-app action has been taken by the customer
 * Advertisers can create actions that are not click-based (like monetary purchases within the app). When creating an action for 
 * monetary purchase for instance you might create an action for "Achieved Level 5" and when a user reaches Level 5 in this app you
 * would call actionTaken() with that action id. When creating an action you will get back that action id on the advertiser dashboard 
 * on OfferCowboy.
 * 
 * <p>
 * The {@link AdvertiserSDK} class provides only certain important information, detailed information regarding the actions,
 * rewards, campaign info are provided on the advertiser dashboard on OfferCowboy Referral portal.
 * 
 */
public class AdvertiserSDK {
	
	/**
	 * OperationType enum to specify what type of server operation has to be performed.
	 * 
	 * - ACTION_TAKEN  : 	Whenever an action operation has to be performed 		-- [e.g, actionTaken]
	 * - APP_WAS_RUN   : 	Whenever an apprun operation has to be performed 		-- [e.g, appWasRun]
	 * - APP_WAS_RUN_V2 : 	Whenever an apprun operation has to be performed 		-- [e.g, appWasRunV2]
	 */
	private enum OperationType {
		/**
		 * APP_WAS_RUN is still handled in launchServerOperation, where it performs the same call
		 * as APP_WAS_RUN_V2.
		 */
		@Deprecated
		APP_WAS_RUN,
		ACTION_TAKEN,
		APP_WAS_RUN_V2
	} 
	
	/**
	 * Constructor for {@link AdvertiserSDK}
	 *
	 * @param context  Application Context object.
	 */
	public AdvertiserSDK(Activity context) {
		this(context, Log.isLogging(), null);
	}
	
	/**
	 * Constructor for {@link AdvertiserSDK}
	 * 
	 * @param context			Application Context object
	 * @param enableLogging		Boolean value to enable/disable the SDK logs
	 */
	public AdvertiserSDK(Activity context, boolean enableLogging) {
		this(context, enableLogging, null);
	}
	
	/**
	 * Constructor for {@link AdvertiserSDK}
	 * 
	 * @param context					Application Context
	 * @param enableLogging				Boolean value to enable/disable the SDK logs
	 * @param advertiserListener		
	 */
	public AdvertiserSDK(Activity context, boolean enableLogging, AdvertiserListener advertiserListener) {
		android.util.Log.i("nativeX", "Using NativeX AdvertiserSDK version 4.3.1");
		
		// This only logs; a null context still fails two lines later with a NullPointerException.
		if(context == null) {
			Log.d("Context cannot be null in the Advertiser constructor." );
		}
		
		// Initialize the SharedPreferenceManager singleton instance
		SharedPreferenceManager.initialize(context);
		
		// The application context is stored instead of the Activity, so shared data does not hold
		// the Activity after it is finished.
		AdvertiserSharedData.setContext(context.getApplicationContext());
		
		AdvertiserSharedData.setListener(advertiserListener);
		
		// This sets the process-wide Log flag, so constructing an AdvertiserSDK overrides any
		// earlier enableLogging call.
		enableLogging(enableLogging);

		// This receives the Activity itself, not the application context.
		ExternalTrackingManager.createHandler(context);
	}

	/**
	 * Request Manager to create {@code AdvertiserRequestManager} request object
	 * 
	 * @return
	 * 			Advertiser request object
	 */
	private AdvertiserRequestManager createAdvertiser() {
		// A new request manager is built for every operation; no request state is shared between
		// calls.
		return new AdvertiserRequestManager();
	}
	
	/** <p>
	 * Prepares server request based on type of operation passed.
	 * <i>[e.g, appWasRun or actionTaken operations].</i>
	 * </p>
	 * <p>
	 * It makes network request and handles the returned values. It is a part of abstracted server
	 * operations
	 * </p>
	 * <p>
	 * Action id or application id, which should be passed to the SDK, will be received from the
	 * adveritser dashboard, and it should be a positive value in any case.
	 * </p>
	 *
	 * @param id
	 * 			Action id or application id. Received from the adveritser dashboard
	 * @param operationType
	 * 			Type of operation to be performed at server.Refer {@link OperationType}
	 */
	private void launchServerOperation(int id, OperationType operationType) {
		// Every failure, including a missing context, is logged and swallowed, so callers never
		// see an exception from this method.
		try {
			Context context = AdvertiserSharedData.getContext();

			if (NetworkConnectionManager.getInstance(context).isConnected()) {
				if (id > 0) {
					switch (operationType) {
					case APP_WAS_RUN:
						// The deprecated type is routed to the V2 call, so both run types hit the
						// same endpoint.
						createAdvertiser().appWasRunV2(id);
						Log.i("Application ID: " + id);
						break;
					case APP_WAS_RUN_V2:
						createAdvertiser().appWasRunV2(id);
						Log.i("Application ID: " + id);
						break;
					case ACTION_TAKEN:
						createAdvertiser().actionTaken(id);
						Log.i("Action ID: " + id);

						break;
					}
				} else {
					Log.e("Invalid ApplicationId or ActionId: id must be a positive value. " + id);
				}
			} else {
				// Offline calls are dropped rather than queued; nothing here retries them later.
				Log.i("Internet Connection Status: No Internet Connection.");
			}
		} catch (Exception e) {
			Log.e("Unexpected exception in module appWasRun: " + e);
		}
	}

	/**
	 * Notify the advertising platform that an action was taken. Advertisers can create actions that 
	 * are not click-based (like monetary purchases within the app) in order to enable variable pricing models. 
	 * For instance if you pay higher prices for users who have spent $10 within the app you would create an action 
	 * for "Completed Level 1" in your application, and when a user completes this level in your app you would 
	 * call actionTaken with that action id. When creating an action you will get back that action id on the 
	 * advertiser dashboard on OfferCowboy
	 * 
	 * <p>The callback <code>actionTakenComplete(int, boolean)</code> is called when <code>actionTaken</code> api
	 * call is completed. 
	 * 
	 * @param advertisingActionId the id of the action taken. This is obtained from the
	 *            advertiser dashboard on OfferCowboy Referral portal
	 *            
	 * @see {@link AdvertiserListener}
	 * @see {@link AdvertiserSDK}           
	 */
	public void actionTaken(int advertisingActionId) {
		try {
			launchServerOperation(advertisingActionId, OperationType.ACTION_TAKEN);
		} catch(Exception e) {
			Log.e("There was an unexpected error in the ActionTaken operation and was intercepted at the top level.");
		}
	}
	
	/**
	 * Notify the advertising platform that an app has run on this device. You
	 * You should call this api on every app run. This enables OfferCowboy to 
	 * notify you when this app is installed by the end user in the referred 
	 * campaign on OfferCowboy platform.
	 * 
	 * <p>For the first time after application installation, you will be received an 
	 * appWasRun callback with isFirstRun flag as true and deviceId and campaign information.
	 * For subsequent calls on this device, appWasRun callback will be called with
	 * isFirstRun flag as false.
	 * 
	 * <p>Based on the application campaign and appWasRun status, OfferCowboy platform will 
	 * allow you to perform and decide to show monetize offers or send rewards to the user.
	 * 
	 * <p>The callback <code>appWasRunResponse(int)</code> is called when <code>appWasRun</code> api 
	 * call is completed.
	 * 
	 * 
	 * @param applicationId the id of the application on the server, this id
	 *            is given by OfferCowboy when you register your application in
	 *            OfferCowboy Referral Program.
	 * 
	 * @see com.nativex.advertiser.AdvertiserSDK
	 * @see com.nativex.advertiser.AdvertiserListener
	 */
	public void appWasRun(int applicationId) {
		Log.d( "AppWasRun clicked");
		try {
			// Public appWasRun always uses the V2 operation type.
			launchServerOperation(applicationId, OperationType.APP_WAS_RUN_V2);
		} catch(Exception e) {
			Log.e("There was an unexpected error in the AppWasRun operation and was intercepted at the top level.");
		}
	}
	
	/**
	 * Enable/disable the logs in the SDK based on <code>enableLogging</code>
	 * Logs are useful for debugging, it is recommended that the logs should be disabled
	 * in a production release. 
	 *
	 * @param enableLogging Boolean flag to enable or disable the NativeX SDK logs
	 *            
	 * @return AdvertiserSDK
	 * 			Returns the AdvertiserSDK object used to call APIs exposed by the SDK
	 */
	public AdvertiserSDK enableLogging(boolean enableLogging) {
		Log.enableLogging(enableLogging);
		
		return this;
	}
	
	/**
	 * Releases the resources acquired by the SDK
	 */
	public void release() {
		// StatsD and external tracking are static managers, so releasing them affects every user
		// of those classes in the process.
		ExternalTrackingManager.release();
		StatsDManager.release();
	}

    /**
     * Set the {@link AdvertiserListener} to handle success/failure callbacks from the SDK
     * after calling any of the APIs {@link AdvertiserSDK#appWasRun(int)} or {@link AdvertiserSDK#actionTaken(int)} 
     * 
     * <p>The recommended place to set the listener is immediately after creating an instance of {@link AdvertiserSDK} class
     * 
     * <p>The callback interfaces {@link AdvertiserListener#actionTakenComplete(int, boolean)} and
     * {@link AdvertiserListener#appWasRunResponse(int)}  need to be implemented on the listener object which has to be passed
     * as a parameter to this api. 
     * 
     * <p> If listener is not set, then the appwasRun callback information will not be passed to the application.
     * So the AdvertiserListener must be set to get the callback notifications of the api's mentioned above.
     *             
     * @return AdvertiserSDK 
     * 			Returns the AdvertiserSDK object used to call APIs exposed by the SDK
     * 
     * @see com.nativex.advertiser.AdvertiserSDK
     * @see com.nativex.advertiser.AdvertiserListener
     */
	public AdvertiserSDK setAdvertiserListener(AdvertiserListener listener) {
		AdvertiserSharedData.setListener(listener);
		
		return this;
	}
	

}
