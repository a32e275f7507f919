/*
 * Connects the GrowMobile SDK to the plugin framework. init requires "appKey" and "appSecret"
 * envars, sets SDK logging from "debug", initializes with the application context and reports an
 * app open. Install broadcasts go to GrowMobile's receiver. Of the purchase and restore callbacks,
 * only onPurchaseEventComplete acts, and only when "trackIap" is true.
 */
package galnofen.android.plugins;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.growmobile.impl.GrowMobileInstallReceiver;
import galnofen.android.growmobile.impl.GrowMobileSDK;
import galnofen.android.util.Logger;

@Plugin(preload = true, version="1.0")
public class GrowmobilePlugin extends BasePlugin implements TrackIapCallback, InstallReferralPlugin, galnofen.android.core.plugin.interfaces.Plugin {

	private static final Logger logger = new Logger(GrowmobilePlugin.class);
	
	@Override
	public void init() {
		// optString with a null fallback makes a missing key null, which the check below turns
		// into IllegalArgumentException before the SDK is touched.
		String appKey = getEnvars().optString("appKey", null);
		String appSecret = getEnvars().optString("appSecret", null);
		if (appKey == null || appSecret == null)
			throw new IllegalArgumentException("invalid appKey or appSecret");
		GrowMobileSDK.enableLogging(getEnvars().optBoolean("debug", false));
		// Given the application context rather than the plugin's context.
		GrowMobileSDK.initialize(getGalnofenContext().getContext().getApplicationContext(),appKey, appSecret);
		GrowMobileSDK.reportOpen();
	}

	@Override
	public void onInstall(Context context, Intent intent) {
		// Each install broadcast goes to a new receiver instance.
		new GrowMobileInstallReceiver().onReceive(context, intent);
		logger.d("installation reported");
	}

	@Override
	public void onPurchaseEventCancel(TrackIapInfo info) {
		
	}

	@Override
	public void onPurchaseEventComplete(TrackIapInfo info) {
		if (getEnvars().optBoolean("trackIap", false)) {
			// Reports the currency and the price narrowed to float; with "trackIap" absent or
			// false, nothing is sent.
			GrowMobileSDK.reportInAppPurchase(info.getCurrency(), (float)info.getPrice());
			logger.d("iap reported");
		}
	}

	@Override
	public void onPurchaseEventFail(TrackIapInfo info,
			HashMap<String, String> extraInfo) {
		
		
	}

	@Override
	public void onPurchaseEventRequest(TrackIapInfo info) {
		
		
	}

	@Override
	public void onRestoreEventComplete(HashMap<String, String> info) {
		
		
	}

	@Override
	public void onRestoreEventFail(HashMap<String, String> extraInfo) {
		
		
	}

	@Override
	public void onRestoreEventRequest() {
		
		
	}

}
