package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.SDKResult;

/**
 * The app's listener; SDKResultManager calls it on the main thread.
 */
public interface OnSDKResult {
	/**
	 * @param type the SDKResult.TYPE_* code of the view that acted
	 */
	public void onResult(SDKResult result, Integer type);
}
