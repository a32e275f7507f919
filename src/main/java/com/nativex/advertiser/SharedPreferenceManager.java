package com.nativex.advertiser;

import android.content.Context;
import android.content.SharedPreferences;

import com.nativex.common.Log;

/**
 * <p>
 * The {@link SharedPreferenceManager} class manages OfferCowboy campaign Information
 * between application instances.
 * 
 */
public class SharedPreferenceManager {

	/**
	 * The instance methods read this static field, so they throw a NullPointerException until
	 * initialize has run.
	 */
	private static SharedPreferences sharedPreferences = null;
	
	/**
	 * Initialize the SharedPreferenceManager
	 * 
	 * @param context Application context
	 */
	public static void initialize(Context context) {
		// Only the first context is used; later calls are ignored until release() clears the
		// field.
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences("com.nativex.advertiser", Context.MODE_PRIVATE);
		} 
	}
	
	/**
	 * Determines if SharedPreferenceManager is initialized
	 * 
	 * @return		true/false
	 */
	public static boolean isInitialized() {
		return sharedPreferences != null;
	}
	
	/**
	 * Release shared preferences instance
	 */
	public static void release() {
		sharedPreferences = null;
	}
	
	/**
	 * Returns the deviceId field associated with this application from the shared preferences
	 * storage.  This value may be null in the event it has never been generated.
	 * 
	 * @return deviceId	The shared device identifier, or null if it does not exist
	 */
	public String getDeviceId() {
		String deviceId = null;
		try {
			// A null result means no id has been stored yet; it is returned as null and this
			// method generates nothing itself.
			if (sharedPreferences.getString("DeviceIdString", null) != null) {
				deviceId = sharedPreferences.getString("DeviceIdString", null);
				Log.i("DeviceId was found in shared preferences.  This is a known device.");
			} else {
				Log.i("DeviceId was not found in shared preferences. Generating a new id.");
			}
		} catch(Exception e) {
			Log.d("SharedPreferencesManager: Unexpected exception caught in getDeviceId()");
			e.printStackTrace();
		}
		return deviceId;
	}

	
	/**
	 * A missing key defaults to true, so every run counts as a first run until something stores
	 * FirstRun as false.
	 */
	protected boolean isFirstRun() {
		boolean storedFirstRun = false;
		try {
			if(sharedPreferences.getBoolean("FirstRun", true)) {
				storedFirstRun = true;
				Log.i("Run Status: Application is running for first time!");
			} else {
				Log.i("Run Status: This is not a first run of the application.");
			}
		} catch (ClassCastException e) {
			Log.e("Class Cast Exception in module isFirstRun: " + e);
		}

		return storedFirstRun;
	}
	
	/**
	 * <p>
	 * Method to retrieve the time when the device first used one of the tracked partner's
	 * applications.
	 * 
	 * <p>
	 * If the device has not been tracked yet, -1 will be returned.
	 * 
	 * <p>
	 * In case of an exception, -2 will be returned.
	 * 
	 * @return the time of tracking start or error codes
	 */
	public long loadExternalTrackingDeviceDate() {
		long returnValue;
		try {
			// -1 means never stored and -2 means a read error, so callers must treat negative
			// values as sentinels, not times.
			returnValue = sharedPreferences.getLong("ExternalTrackingDeviceDate", -1L);
		} catch(Exception e) {
			Log.e("SharedPreferenceManager: Exception caught while loading external tracking start date", e);
			returnValue = -2L;
		}
		return returnValue;
	}
	
	/**
	 * <p>
	 * Method to retrieve the time when the last successful attempt of tracking was done.
	 * 
	 * <p>
	 * If there has not been a successful tracking yet, -1 will be returned.
	 * 
	 * <p>
	 * In case of an exception, -2 will be returned.
	 * 
	 * @return the time of the last successful tracking session start or error codes
	 */
	public long loadExternalTrackingLastTrackTime() {
		long returnValue;
		try {
			returnValue = sharedPreferences.getLong("ExternalTrackingLastTrackTime", -1L);
		} catch(Exception e) {
			Log.e("SharedPreferenceManager: Exception caught while storing external tracking track time", e);
			returnValue = -2L;
		}
		return returnValue;
	}
	
	/**
	 * <p>
	 * Method to remove the external tracking record from the shared preferences.
	 * 
	 */
	public void removeExternalTrackingRecord() {
		try {
			SharedPreferences.Editor editor = this.sharedPreferences.edit();
			editor.remove("ExternalTrackingDeviceDate");
			editor.remove("ExternalTrackingLastTrackTime");
			// commit() writes synchronously, so the caller waits for the disk write to finish.
			editor.commit();
		} catch(Exception e) {
			Log.e("SharedPreferenceManager: Exception caught while erasing external tracking data", e);
		}
	}
	
	/**
	 * <p>
	 * Method to store the time when the device first used one of the tracked partner's
	 * applications.
	 * 
	 * @param time the time of tracking start
	 */
	public void storeExternalTrackingDeviceDate(long time) {
		try {
			SharedPreferences.Editor editor = this.sharedPreferences.edit();
			editor.putLong("ExternalTrackingDeviceDate", time);
			editor.commit();
		} catch(Exception e) {
			Log.e("SharedPreferenceManager: Exception caught while storing external tracking start date", e);
		}
	}
	
	/**
	 * <p>
	 * Method to store the time when the last successful attempt of tracking was done.
	 * 
	 * @param time the time of the last successful tracking session start
	 */
	public void storeLastTrackTime(long time) {
		try {
			SharedPreferences.Editor editor = this.sharedPreferences.edit();
			editor.putLong("ExternalTrackingLastTrackTime", time);
			editor.commit();
		} catch(Exception e) {
			Log.e("SharedPreferenceManager: Exception caught while storing external tracking track time", e);
		}
	}
	
	public void storeW3iDeviceId(String deviceId) {
		try {
			SharedPreferences.Editor editor = this.sharedPreferences.edit();
			editor.putString("DeviceIdString", deviceId);
			editor.commit();
			// The device id is refreshed only after the commit, so DeviceManager reads the newly
			// stored value.
			DeviceManager.updateDeviceId();
		} catch(Exception e) {
			Log.e("SharedPreferenceManager: Exception caught while storing DeviceId", e);
		}
	}
}
