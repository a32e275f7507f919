/*
 * Persists SDK state as strings in one private SharedPreferences file: balance responses, session
 * id and end time, the selected currency name, interstitial url and body, and the language. The
 * file handle sits in a static field that the first constructor opens and release() clears, so
 * every instance reads and writes the same store. Each instance method needs that field set, so a
 * constructor must run at start-up and again after any release(). Each store or clear call commits
 * its edits at once.
 */
package com.nativex.monetization.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.nativex.common.Log;
import com.nativex.monetization.enums.Language;

public class SharedPreferenceManager {
	public static final String sharedPrefsIdentifier = "com.nativex.monetization";
	public static final String AVAILABLE_BALANCE_RESPONSE = "AvailableBalanceResponse";
	public static final String PREVIOUS_SESSION_ID ="PreviousSessionIdString";
	public static final String PREVIOUS_SESSION_END_TIME ="PreviousSessionEndTime";
	public static final String CACHED_GET_BALANCES ="CachedGetBalances";
	public static final String CACHED_REDEEM_BALANCE ="CahcedRedeemBalance";
	public static final String SELECTED_CURRENCY_NAME = "SelectedCurrencyName";
	
	public static final String PREF_INTERSTITIAL_URL = "InterstitialUrl";
	public static final String PREF_INTERSTITIAL_BODY = "InterstitialBody";

	public static final String PREF_LANGUAGE = "Language";
	/**
	 * Shared by every instance; null before the first construction and after release().
	 */
	private static SharedPreferences sharedPreferences;
	
	public SharedPreferenceManager()
	{
		this(null);
	}
	
	public SharedPreferenceManager(Context context)
	{
		// The fallback lets the no-argument constructor work wherever the shared data manager
		// already holds a context.
		if (context == null)
		{
			// If context isn't provided, get it from MonetizationSharedDataManager
			context = MonetizationSharedDataManager.getContext();
		}
		
		// Only the first constructor after start-up or release() opens the file; contexts passed
		// later are ignored for this store.
		if (sharedPreferences == null)
		{
			sharedPreferences = context.getSharedPreferences(sharedPrefsIdentifier, Context.MODE_PRIVATE);
		}
		
		// Runs on every construction, not only when the file is first opened, so the
		// advertiser-side store is initialized alongside this one.
		com.nativex.advertiser.SharedPreferenceManager.initialize(context);
	}
	
	public static boolean isInitialized()
	{
		return sharedPreferences != null;
	}
	
	public static void release()
	{
		// After this, instance methods dereference a null field until a constructor runs again.
		sharedPreferences = null;
		
		com.nativex.advertiser.SharedPreferenceManager.release();
	}
	
	/**
	 * Clears previously stored interstitial data.
	 */
	public void clearInterstitialData() 
	{
		try
		{
			// Both keys are removed in one editor and one commit, so url and body are cleared
			// together; any exception is logged rather than thrown.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(PREF_INTERSTITIAL_BODY);
			editor.remove(PREF_INTERSTITIAL_URL);
			editor.commit();
		} 
		catch (Exception e)
		{
			Log.e("SharedPreferenceManager: Exception caught while clearing interstitial data", e);
		}
	}

	public void clearSelectedCurrencyName() {
		sharedPreferences.edit().remove(SELECTED_CURRENCY_NAME).commit();
	}

	public void clearStoredDeviceBalance() {
		sharedPreferences.edit().remove(AVAILABLE_BALANCE_RESPONSE).commit();	
	}

	
	public String getAvailableBalanceResponse()
	{
		return sharedPreferences.getString(AVAILABLE_BALANCE_RESPONSE, null);	
	}
	
	/**
	 * Retrieves stored language setting.
	 * 
	 * @return Stored language setting, English if none was stored.
	 */
	public String getLanguge() 
	{ 
		// The default is the string form of Language.ENGLISH, which matches how storeLanguage
		// writes values.
		return sharedPreferences.getString(PREF_LANGUAGE, Language.ENGLISH.toString());
	}
	
	public String getPreviousSessionEndTime()
	{
		
		String ret = sharedPreferences.getString(PREVIOUS_SESSION_END_TIME,null);
		
		// The raw stored value is wrapped for the caller; for example a stored "1234" comes back
		// as "/Date(1234)/", and a missing key stays null.
		if (ret != null)
			return "/Date(" + ret + ")/";	
		else
			return ret;
	}
	

	public String getPreviousSessionId()
	{
		return sharedPreferences.getString(PREVIOUS_SESSION_ID,null);
	}
		
	public String getSelectedCurrencyName() {
		// An absent key yields an empty string, so callers that must tell absence from a stored
		// name use hasSelectedCurrencyName, which reads with a null default.
		return sharedPreferences.getString(SELECTED_CURRENCY_NAME, "");
	}
	
	public boolean hasPreviousSessionEndTime()
	{
		// Relies on getPreviousSessionEndTime returning null only when nothing is stored.
		return getPreviousSessionEndTime() != null;
	}
	
	public boolean hasSelectedCurrencyName()
	{
		return (sharedPreferences.getString(SELECTED_CURRENCY_NAME, null) != null);
	}

	public String loadBalances() {
		return sharedPreferences.getString(CACHED_GET_BALANCES, null);
	}

	/**
	 * Returns previously stored interstitial body, if any; otherwise null.
	 * 
	 * @return Stored interstitial or null if none
	 */
	public String loadInterstitialBody() 
	{
		String interstitialBody = null;
		
		try
		{
			interstitialBody = sharedPreferences.getString(PREF_INTERSTITIAL_BODY, null);
		}
		catch (Exception e)
		{
			Log.e("SharedPreferenceManager: Exception caught while loading interstitial body", e);
		}
		
		return interstitialBody;
	}
	
	/**
	 * Returns previously stored interstitial url, if any; otherwise null.
	 * 
	 * @return Stored interstitial url or null if none
	 */
	public String loadInterstitialUrl() 
	{
		String interstitialUrl = null;
		
		try
		{
			interstitialUrl = sharedPreferences.getString(PREF_INTERSTITIAL_URL, null);
		}
		catch (Exception e)
		{
			Log.e("SharedPreferenceManager: Exception caught while loading interstitial url", e);
		}
		
		return interstitialUrl;
	}
	
	public String loadRedeemBalance() {
		return sharedPreferences.getString(CACHED_REDEEM_BALANCE, null);
	}
	
	public void storeAvailableBalanceResponse(String availableBalancesResponse)
	{
		sharedPreferences.edit().putString(AVAILABLE_BALANCE_RESPONSE,availableBalancesResponse).commit();
	}
	
	public void storeBalances(String strJSON) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// A null argument removes the cached entry instead of writing a value, so loadBalances
		// then returns null.
		if (strJSON == null)
			editor.remove(CACHED_GET_BALANCES);
		else 
			editor.putString(CACHED_GET_BALANCES, strJSON);
		
		editor.commit();
	}
	
	/**
	 * Stores interstitial url and body.
	 * 
	 * @param url Url for interstitial to open
	 * @param body Body for interstitial to display
	 */
	public void storeInterstitial(String url, String body) 
	{
		try
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Body and url go into one commit, so loadInterstitialBody and loadInterstitialUrl see
			// the pair written together.
			editor.putString(PREF_INTERSTITIAL_BODY, body);
			editor.putString(PREF_INTERSTITIAL_URL, url);
			editor.commit();
		}
		catch (Exception e)
		{
			Log.e("SharedPreferenceManager: Exception caught while storing interstitial data.");
		}
	}
	
	public void storeLanguage(Language language) 
	{
		try
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// A null language throws here inside the try; the exception is logged and nothing is
			// committed.
			editor.putString(PREF_LANGUAGE, language.toString());
			editor.commit();
		}
		catch (Exception e)
		{
			Log.e("SharedPreferenceManager: Exception caught while storing interstitial data.");
		}
	}
	
	public void storePreviousSessionEndTime(String sessionEndTimeString)
	{
		sharedPreferences.edit().putString(PREVIOUS_SESSION_END_TIME,sessionEndTimeString).commit();
	}
	
	public void storePreviousSessionId(String sessionIdString)
	{
		sharedPreferences.edit().putString(PREVIOUS_SESSION_ID, sessionIdString).commit();
	}
	
	public void storeRedeemBalance(String strJSON) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// Same null-means-remove rule as storeBalances, read back by loadRedeemBalance.
		if (strJSON == null)
			editor.remove(CACHED_REDEEM_BALANCE);
		else 
			editor.putString(CACHED_REDEEM_BALANCE, strJSON);
		
		editor.commit();
	}
	
	public void storeSelectedCurrencyName(String name) {
		sharedPreferences.edit().putString(SELECTED_CURRENCY_NAME, name).commit();
	}
}
