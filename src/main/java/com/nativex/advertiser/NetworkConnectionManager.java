/*
 * Lazily creates one process-wide wrapper around the system ConnectivityManager and answers
 * whether an active network is connected.
 */
package com.nativex.advertiser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nativex.monetization.manager.MonetizationSharedDataManager;

public class NetworkConnectionManager {

	private static NetworkConnectionManager instance = null;
	private ConnectivityManager connectivityManager;

	private NetworkConnectionManager(Context context) {
		// Keeps the application context's service, so an activity passed in is not held by the
		// singleton.
		connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The first call's context wins; once the instance exists, later contexts are ignored.
	 */
	public static synchronized NetworkConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkConnectionManager(context);
		}
		return instance;
	}

	/** The instance for the monetization SDK's application context. */
	public static NetworkConnectionManager getInstance() {
		// MonetizationManager.initialize must have set the context before the first call, since a
		// null context throws in the constructor.
		return getInstance(MonetizationSharedDataManager.getContext());
	}

	public boolean isConnected() {
		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
