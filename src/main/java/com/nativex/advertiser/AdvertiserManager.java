package com.nativex.advertiser;

import android.app.Activity;

import com.nativex.common.Log;

/**
 * 
 * <p>
 * 
 * Static wrapper for the {@link AdvertiserSDK}.
 * 
 * @See {@link AdvertiserSDK}
 */
public class AdvertiserManager {

	// Singleton instance
	private static AdvertiserManager instance = null;
	
	// The {@link AdvertiserSDK}
	private AdvertiserSDK advertiser;
	
	// Initialization flag
	private boolean initialized = false;

	/**
	 * Constructor
	 */
	protected AdvertiserManager() {
		// The constructor registers itself as the singleton, so checkInstance only has to
		// instantiate it; any later construction silently replaces the current instance.
		instance = this;
	}

	/**
	 * Initialize the AdvertiserManager
	 * 
	 * @param activity			Context
	 * @param enableLogging		Boolean that indicates if logging should be enabled
	 * @param listener			{@link AdvertiserListener}
	 */
	private void _initialize(Activity activity, boolean enableLogging, AdvertiserListener listener) {
		// Checked here because the AdvertiserSDK constructor calls context.getApplicationContext()
		// and would fail there with a less specific error.
		if(activity == null) {
			throw new NullPointerException("AdvertiserManager: Initialization failed (Activity is null)");
		}
		
		// Calling initialize again builds a fresh AdvertiserSDK and drops the previous one without
		// releasing it.
		advertiser = new AdvertiserSDK(activity, enableLogging, listener);
		initialized = true;
	}

	/**
	 * Notify the advertising platform that an action was taken. Advertisers can
	 * create actions that are not click-based (like monetary purchases within
	 * the app) in order to enable variable pricing models. For instance if you
	 * pay higher prices for users who have spent $10 within the app you would
	 * create an action for "SpentOver10Dollars" and when a user passes $10 on
	 * this app you would call actionTaken with that action id. When creating an
	 * action you will get back that action id on the advertiser dashboard on
	 * OfferCowboy
	 * 
	 * <p>The callback <code>actionTakenComplete(int, boolean)</code> is called when <code>actionTaken</code> api
	 * call is completed. 
	 * 
	 * @param actionId the id of the action taken. This is obtained from the
	 *            advertiser dashboard on the actions page
	 *            
	 * @see {@link AdvertiserListener}
	 * @see {@link AdvertiserSDK}           
	 */
	public static void actionTaken(int actionId) {
		// checkInstance creates an empty manager when none exists, so checkInitialized then throws
		// IllegalStateException rather than a NullPointerException on instance.
		checkInstance();
		checkInitialized();
		instance.advertiser.actionTaken(actionId);
	}

	/**
	 * Notify the advertising platform that an app has run on this device. You
	 * should call this every time the application is run
	 * 
	 * <p>The callback <code>appWasRunResponse(int)</code> is called when <code>appWasRun</code> api 
	 * call is completed.
	 * 
	 * @param advertisingAppId the id of the application on the server, this id
	 *            is given by OfferCowboy when you register your application in
	 *            OfferCowboy
	 * 
	 * @see {@link AdvertiserSDK}
	 * @see {@link AdvertiserListener}
	 * 
	 */
	public static void appWasRun(int advertisingAppId) {
		checkInstance();
		checkInitialized();
		instance.advertiser.appWasRun(advertisingAppId);
	}

	/**
	 * Makes sure the AdvertiserManager has been initialized
	 */
	protected static void checkInitialized() {
		// The instance may exist but be uninitialized, for example when an earlier initialize call
		// threw on a null Activity.
		if(instance == null || !instance.initialized) {
			throw new IllegalStateException("AdvertiserManager not initialized. Please call initialize() to do so.");
		}
	}
	
	/**
	 * Verify that the {@link AdvertiserManager} exists
	 */
	protected static void checkInstance() {
		if(instance == null) {
			new AdvertiserManager();
		}
	}
	
	/**
	 * Set logging to enabled(true) or disabled (false) in the SDK
	 * 
	 * @param enable	true/false
	 */
	public static void enableLogging(boolean enable) {
		Log.enableLogging(enable);
	}
	
	/**
	 * Initialize the AdvertiserManger. Required to call before any other AdvertiserManager function.
	 * 
	 * <p>This is the <b> mandatory method </b> which must be called before trying to making any other call to the SDK. 
	 * Calling any other api is not possible until the SDK is initialized properly. Any other sdk method 
	 * call prior to the SDK initialization will result in an exception being thrown by the calling application.
	 * 
	 * @param activity			Context
	 */
	public static void initialize(Activity activity) {
		// Without an explicit flag, the current global logging state is kept, so this overload
		// does not change logging.
		initialize(activity, Log.isLogging(), null);
	}
	
	/**
	 * Initialize the AdvertiserManger. Required to call before any other AdvertiserManager function.
	 * 
	 * <p>This is the <b> mandatory method </b> which must be called before trying to making any other call to the SDK. 
	 * Calling any other api is not possible until the SDK is initialized properly. Any other sdk method 
	 * call prior to the SDK initialization will result in an exception being thrown by the calling application.
	 * 
	 * @param activity			Context
	 * @param listener			{@link AdvertiserListener}
	 */
	public static void initialize(Activity activity, AdvertiserListener listener) {
		initialize(activity, Log.isLogging(), listener);
	}
	
	/**
	 * Initialize the AdvertiserManger. Required to call before any other AdvertiserManager function.
	 * 
	 * <p>This is the <b> mandatory method </b> which must be called before trying to making any other call to the SDK. 
	 * Calling any other api is not possible until the SDK is initialized properly. Any other sdk method 
	 * call prior to the SDK initialization will result in an exception being thrown by the calling application.
	 * 
	 * @param activity			Context
	 * @param enableLogging		Boolean indicating if logging should be enabled. 
	 */	
	public static void initialize(Activity activity, boolean enableLogging) {
		initialize(activity, enableLogging, null);
	}
	
	/**
	 * Initialize the AdvertiserManger. Required to call before any other AdvertiserManager function.
	 * 
	 * <p>This is the <b> mandatory method </b> which must be called before trying to making any other call to the SDK. 
	 * Calling any other api is not possible until the SDK is initialized properly. Any other sdk method 
	 * call prior to the SDK initialization will result in an exception being thrown by the calling application.
	 * 
	 * @param activity			Context
	 * @param enableLogging		Boolean indicating if logging should be enabled. 
	 * @param listener			{@link AdvertiserListener}
	 */	
	public static void initialize(Activity activity, boolean enableLogging, AdvertiserListener listener) {
		// Needed after release(), which clears the singleton; a later initialize starts from a new
		// manager.
		checkInstance();
		instance._initialize(activity, enableLogging, listener);
	}
	
	/**
	 * Release the resources in use by the {@link AdvertiserManager}
	 */
	public static void release() {
		// Safe to call repeatedly or before initialize; afterwards every API except initialize and
		// enableLogging throws IllegalStateException.
		if(instance != null) {
			if(instance.advertiser != null) {
				instance.advertiser.release();
			}
			
			// Clearing the singleton also clears the initialized flag, because the flag lives on
			// the instance.
			instance = null;
		}
	}
	
	/**
	 * Set the {@link AdvertiserListener} to handle advertiser callbacks
	 * 
	 * @param listener			{@link AdvertiserListener}
	 */
	public static void setAdvertiserListener(AdvertiserListener listener) {
		checkInstance();
		checkInitialized();
		instance.advertiser.setAdvertiserListener(listener);
	}
}
