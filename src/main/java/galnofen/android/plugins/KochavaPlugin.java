/*
 * Bridges app events, purchases, install referrals and opt-out changes to a Kochava Feature
 * tracker. init builds the tracker from the required "appId" envar and an optional "currency",
 * then applies app limit tracking. Envars load and update and opt-out changes apply it again.
 * Named events are translated through the "ppa" envar mapping before they are sent, and activity
 * resume and pause start and end tracker sessions.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kochava.android.tracker.Feature;
import com.kochava.android.tracker.ReferralCapture;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.appevent.AppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.optout.OptOutChangeCallback;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;

import org.json.JSONObject;

@Plugin(version = "1.2", preload = true)
public class KochavaPlugin extends BasePlugin implements
		AppEventCallback, TrackIapCallback, ActivityLifecycleCallback,
		EnvarsLifecycleCallback, InstallReferralPlugin, galnofen.android.core.plugin.interfaces.Plugin, OptOutChangeCallback {
	
	/**
	 * Envar flag, default false, that turns purchase reporting on.
	 */
	private static final String KEY_IAPTRACKING = "trackIap";
	private static final Logger log = new Logger(KochavaPlugin.class);
	private static final Logger LOGGER = new Logger(KochavaPlugin.class);
	/**
	 * Null until init succeeds, so the lifecycle and setting methods check it before use.
	 */
	private Feature tracker;

	/**
	 * Looks up an event name in the "ppa" envar object; onEvent treats a null result as a missing
	 * mapping.
	 */
	private String getPpaCodes(String key) {
		JSONObject envars = getEnvars();
		Mappings mappings = new Mappings(envars.optJSONObject("ppa"));
		return mappings.map(key);
	}
	
	/**
	 * Passes true only when "supportOptOut" (default true) and the opt-out usage-tracking value
	 * are both true. For example, "supportOptOut" absent with usage tracking true gives true, and
	 * "supportOptOut" false always gives false.
	 */
	private void setAppLimitTracking() {
		if (tracker != null) {
			tracker.setAppLimitTracking(getEnvars().optBoolean("supportOptOut", true) && getGalnofenServices().getOptOut().getUsageTracking());
		}
	}

	@Override
	public void init() {
		String appId = getEnvars().optString("appId", null);
		String currencyCode = getEnvars().optString("currency",null);
		boolean enableDebug = getEnvars().optBoolean("debug",false);
		if(appId==null) throw new IllegalArgumentException("invalid appId");
		
		// The three-argument constructor is used only when the "currency" envar is present.
		if (currencyCode==null) tracker = new Feature(getGalnofenContext().getContext(),appId);
		else tracker = new Feature(getGalnofenContext().getContext(),appId, currencyCode);
		
		setAppLimitTracking();
		// A static setting applied once, not per tracker instance.
		Feature.setErrorDebug(enableDebug);
	}
	
	
	@Override
	public void onEnvarsLoad() {
		setAppLimitTracking();
	}

	@Override
	public void onEnvarsUpdate() {
		setAppLimitTracking();
	}

	@Override
	public void onEvent(String eventName, Map<String, String> data, Activity activity) {
		if(isEnabled()) {
			if (eventName != null) {
				String ppacodes = getPpaCodes(eventName);
				if (ppacodes != null) {
					LOGGER.d("kochava reportEvent %s.", ppacodes);
					if(tracker != null)
					{
						tracker.event(ppacodes, "");
					}
				} else {
					LOGGER.w("kochava reportEvent key: %s mapping not found.", eventName);
				}
			} else {
				LOGGER.w("kochava reportEvent key: %s mapping not found.", eventName);
			}
		}
	}
	
	@Override
	public void onInstall(Context context, Intent intent) {
		// Forwards the install referral broadcast to a new ReferralCapture.
		new ReferralCapture().onReceive(context, intent);
		LOGGER.d("installation referred");
	}

	@Override
	public void onOptOutChange() {
		setAppLimitTracking();
	}
	
	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		// Ends the session that onResume started.
		if(tracker!=null) tracker.endSession();
	}

	@Override
	public void onPurchaseEventCancel(TrackIapInfo purchaseInfo) {
		
	}

	@Override
	public void onPurchaseEventComplete(TrackIapInfo purchaseInfo) {
		if(getEnvars().optBoolean(KEY_IAPTRACKING, false)) {
			tracker.event(purchaseInfo.getAppStoreSku(),
					String.valueOf(purchaseInfo.getPrice()));
			log.d("Kochava payment sent");
		}
	}

	@Override
	public void onPurchaseEventFail(TrackIapInfo purchaseInfo,
			HashMap<String, String> data) {
		
	}

	@Override
	public void onPurchaseEventRequest(TrackIapInfo purchaseInfo) {
		
	}

	@Override
	public void onRestoreEventComplete(HashMap<String, String> data) {
		
	}

	@Override
	public void onRestoreEventFail(HashMap<String, String> data) {
		
	}

	@Override
	public void onRestoreEventRequest() {
		
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		// Starts a tracker session on each resume, paired with endSession in onPause.
		if(tracker!=null) tracker.startSession();
	}

}
