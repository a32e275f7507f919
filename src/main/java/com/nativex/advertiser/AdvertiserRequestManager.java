/*
 * Builds the advertiser's two server calls as JSON POST bodies and hands them to AsyncTaskManager.
 * The app-run call reports the app id, both device ids and the stored install referrer. On success
 * its reply supplies the server's device id, which is stored in preferences, and the advertiser
 * session id, which goes to AdvertiserSessionManager. The action call sends whatever session id
 * AdvertiserSessionManager holds. AdvertiserSharedData's context must be set before either call.
 */
package com.nativex.advertiser;

import android.content.Context;

import com.google.gson.Gson;
import com.nativex.common.JsonRequest;
import com.nativex.common.Log;
import com.nativex.common.OnRequestCompletedListener;
import com.nativex.common.Response;
import com.nativex.monetization.communication.AsyncTaskManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the advertiser's app run and action taken calls, off the caller's thread.
 */
public class AdvertiserRequestManager {

	public void appWasRunV2(int appId) {
		Context context = AdvertiserSharedData.getContext();
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("AppId", appId);
		// getAndroidId reads through the context, so AdvertiserSharedData.setContext must have run
		// first.
		body.put("AndroidId", DeviceManager.getAndroidId(context));
		body.put("W3iDeviceId", DeviceManager.getDeviceId());
		body.put("Referrer", ReferralReceiver.getReferrer(context));
		JsonRequest request = new JsonRequest("AppWasRunV2", "PublicServices/AdvertiserApiRestV1.svc/AppWasRunV2", body);
		request.setListener(new OnRequestCompletedListener() {
			@Override
			public void requestCompleted(boolean success, Response response) {
				// On failure nothing is stored or logged here, and the caller is not told.
				if (success) {
					AppWasRunV2ResponseData data = new Gson().fromJson(response.getResponse(), AppWasRunV2ResponseData.class);
					new SharedPreferenceManager().storeW3iDeviceId(String.valueOf(data.getDeviceId()));
					AdvertiserSessionManager.setAdvertiserSession(data.getAdvertiserSessionId());
					Log.i("AppWasRun: first run " + data.isNewDevice() + ", device " + data.getDeviceId());
				}
			}
		});
		AsyncTaskManager.getInstance().executeImmediate(request);
	}

	public void actionTaken(final int actionId) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("ActionId", actionId);
		body.put("AndroidId", DeviceManager.getAndroidId(AdvertiserSharedData.getContext()));
		// The session id comes from AdvertiserSessionManager, which the app-run reply sets.
		body.put("AdvertiserSessionId", AdvertiserSessionManager.getAdvertiserSession());
		JsonRequest request = new JsonRequest("ActionTaken", "PublicServices/AdvertiserApiRestV1.svc/ActionTaken", body);
		request.setListener(new OnRequestCompletedListener() {
			@Override
			public void requestCompleted(boolean success, Response response) {
				Log.i("ActionTaken " + actionId + (success ? " recorded" : " failed"));
			}
		});
		AsyncTaskManager.getInstance().executeImmediate(request);
	}
}
