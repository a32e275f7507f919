package com.nativex.advertiser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionManager {

	private static NetworkConnectionManager instance = null;
	private ConnectivityManager connectivityManager;

	private NetworkConnectionManager(Context context) {
		connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static synchronized NetworkConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkConnectionManager(context);
		}
		return instance;
	}

	public boolean isConnected() {
		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
