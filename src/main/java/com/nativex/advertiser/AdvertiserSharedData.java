package com.nativex.advertiser;

import android.content.Context;

/**
 * The application context and listener the advertiser calls use, process-wide.
 */
public class AdvertiserSharedData {

	/**
	 * Null until setContext is called. The advertiser calls pass it on without checking it.
	 */
	private static Context context = null;
	private static AdvertiserListener listener = null;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		AdvertiserSharedData.context = context;
	}

	public static void setListener(AdvertiserListener listener) {
		AdvertiserSharedData.listener = listener;
	}
}
