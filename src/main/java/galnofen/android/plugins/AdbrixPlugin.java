/*
 * Forwards install, session and purchase events to the ADBrix tracking SDK. init must run first:
 * setFields copies appKey, hashKey and marketInfo from the envars into static fields of
 * ADBrixManager by reflection, and init then sets the ADBrix user id to the install id. Activity
 * resume and pause start and end an ADBrix session, and an install intent is handed to a fresh
 * ADBrixReceiver. A completed purchase is reported as a buy of its package id when trackIap is on;
 * the other purchase and restore callbacks do nothing.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.igaworks.adbrixtracersdk.cores.ADBrixReceiver;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;

import java.lang.reflect.Field;
import java.util.HashMap;

import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

@Plugin(preload = true, version = "1.2")
public class AdbrixPlugin extends BasePlugin implements TrackIapCallback,
		ActivityLifecycleCallback, InstallReferralPlugin, galnofen.android.core.plugin.interfaces.Plugin {

	private static final Logger LOGGER = new Logger(AdbrixPlugin.class);

	/**
	 * Fails fast when any of the three envars is absent, since optString with a null default
	 * yields null for a missing key. Every failure, including that IllegalArgumentException and a
	 * field name that does not exist on ADBrixManager, leaves as a RuntimeException wrapping the
	 * cause, so init stops too.
	 */
	private void setFields() throws RuntimeException {
		try {
			String appKey, hashKey, marketInfo;

			appKey = getEnvars().optString("appKey", null);
			hashKey = getEnvars().optString("hashKey", null);
			marketInfo = getEnvars().optString("marketInfo", null);

			if (appKey == null || hashKey == null || marketInfo == null)
				throw new IllegalArgumentException(
						"appkey, hashKey or marketInfo is invalid");

			Class<ADBrixManager> managerClass = ADBrixManager.class;
			Field appkeyField = managerClass.getDeclaredField("appkey");
			Field hashkeyField = managerClass.getDeclaredField("hashkey");
			Field marketInfoField = managerClass.getDeclaredField("marketInfo");
			appkeyField.setAccessible(true);
			hashkeyField.setAccessible(true);
			marketInfoField.setAccessible(true);

			// Passing null as the target works only because these fields are static; on an
			// instance field Field.set would throw NullPointerException, which would be wrapped
			// like any other failure.
			appkeyField.set(null, appKey);
			hashkeyField.set(null, hashKey);
			marketInfoField.set(null, marketInfo);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void init() {
		setFields();

		ADBrixManager.setUserId(this.getGalnofenContext().getDeviceId()
				.getInstallId());
	}

	@Override
	public void onInstall(Context context, Intent intent) {
		new ADBrixReceiver().onReceive(context, intent);
		LOGGER.d("installation tracked");
	}

	@Override
	public void onPause(Activity activity) {
		ADBrixManager.endSession();
	}

	@Override
	public void onPurchaseEventCancel(TrackIapInfo info) {
		//NOP
	}

	@Override
	public void onPurchaseEventComplete(TrackIapInfo info) {
		// Off unless the envars set trackIap to true.
		if (this.getEnvars().optBoolean("trackIap", false)) {
			ADBrixManager.buy(info.getPackageId());
			LOGGER.d("iap tracked");
		}
	}

	@Override
	public void onPurchaseEventFail(TrackIapInfo info,
			HashMap<String, String> failedResponse) {
		//NOP
	}

	@Override
	public void onPurchaseEventRequest(TrackIapInfo info) {
		//NOP
	}

	@Override
	public void onRestoreEventComplete(HashMap<String, String> reponse) {
		//NOP
	}

	@Override
	public void onRestoreEventFail(HashMap<String, String> failedResponse) {
		//NOP
	}

	@Override
	public void onRestoreEventRequest() {
		//NOP
	}

	@Override
	public void onResume(Activity activity) {
		ADBrixManager.startSession(activity.getApplicationContext());
	}

}
