package com.nativex.monetization.communication;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nativex.advertiser.DeviceManager;
import com.nativex.common.JsonRequest;
import com.nativex.common.Log;
import com.nativex.common.OnRequestCompletedListener;
import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.StatsDManager;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.communication.requests.GetFeaturedOfferRequest;
import com.nativex.monetization.communication.responses.GetFeaturedOfferResponse;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.manager.SharedPreferenceManager;
import com.nativex.monetization.nonreward.NonRewardManager;
import com.nativex.monetization.util.SessionLifecycleHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the monetization server calls and hands their results on.
 */
public class ServerRequestManager {

	private static ServerRequestManager instance = null;

	private boolean creatingSession = false;

	public static synchronized ServerRequestManager getInstance() {
		if (instance == null) {
			instance = new ServerRequestManager();
		}
		return instance;
	}

	/**
	 * Opens a session unless one is open or being opened; the session listener hears the result.
	 */
	public void createSession() {
		ApplicationInputs inputs = MonetizationSharedDataManager.getApplicationInputs();
		if (!initialized() || SessionManager.hasSession() || creatingSession) {
			return;
		}
		creatingSession = true;
		StatsDManager.timestampCreateSession();
		SharedPreferenceManager preferences = new SharedPreferenceManager();
		Map<String, Object> body = user(inputs);
		body.put("PackageName", inputs.getPackageName());
		body.put("PreviousSessionId", preferences.getPreviousSessionId());
		body.put("PreviousSessionEndTime", preferences.getPreviousSessionEndTime());
		send(new JsonRequest("CreateSession", "PublicServices/AfppApiRestV1.svc/Session/Create", body), new OnRequestCompletedListener() {
			@Override
			public void requestCompleted(boolean success, Response response) {
				creatingSession = false;
				StatsDManager.recordTime("CreateSession");
				JsonObject reply = success ? JsonParser.parseString(response.getResponse()).getAsJsonObject() : new JsonObject();
				if (reply.has("SessionId")) {
					SessionManager.setSessionId(reply.get("SessionId").getAsString());
				}
				if (SessionManager.getSessionListener() != null) {
					SessionManager.getSessionListener().createSessionCompleted(SessionManager.hasSession(),
							reply.has("IsOfferWallEnabled") && reply.get("IsOfferWallEnabled").getAsBoolean(),
							reply.has("Message") ? reply.get("Message").getAsString() : "Session could not be created");
				}
			}
		});
	}

	/**
	 * Closes the open session, keeping its id and end time for the next one.
	 */
	public void endSession() {
		if (!SessionManager.hasSession()) {
			return;
		}
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("SessionId", SessionManager.getSessionId());
		new SharedPreferenceManager().storePreviousSessionId(SessionManager.getSessionId());
		new SessionLifecycleHandler().isPausing();
		SessionManager.setSessionId(null);
		send(new JsonRequest("EndSession", "PublicServices/AfppApiRestV1.svc/Session/End", body), null);
	}

	/**
	 * Fetches the offer to feature; without one the view type's action fails.
	 */
	public void getFeaturedOffer(Context context, final int type) {
		send(new GetFeaturedOfferRequest(), new OnRequestCompletedListener() {
			@Override
			public void requestCompleted(boolean success, Response response) {
				OfferFull offer = success ? ((GetFeaturedOfferResponse) response).getOffer() : null;
				if (offer == null) {
					SDKResultManager.actionFailed(type);
				} else {
					if (type == SDKResult.TYPE_NON_REWARD_FEATURED_ALERT) {
						NonRewardManager.setFeaturedOffer(offer);
					}
					// The featured offer dialog, in the UI half (dialogs), is shown with the offer here.
					Log.i("ServerRequestManager: featured offer " + offer.getDisplayName());
				}
			}
		});
	}

	public void getNonRewardFeaturedOffer(Context context) {
		getFeaturedOffer(context, SDKResult.TYPE_NON_REWARD_FEATURED_ALERT);
	}

	/**
	 * Takes the balances the user has earned from the server, which then holds none.
	 */
	public void redeemBalances(final CurrencyListenerV1 listener) {
		if (!initialized()) {
			return;
		}
		send(new JsonRequest("RedeemBalances", "PublicServices/AfppApiRestV1.svc/Balance/Redeem",
				user(MonetizationSharedDataManager.getApplicationInputs())), new OnRequestCompletedListener() {
			@Override
			public void requestCompleted(boolean success, Response response) {
				if (success) {
					List<Balance> balances = new Gson().fromJson(JsonParser.parseString(response.getResponse()).getAsJsonObject().get("Balances"),
							new TypeToken<List<Balance>>() {}.getType());
					listener.onRedeem(balances);
				}
			}
		});
	}

	private boolean initialized() {
		if (MonetizationSharedDataManager.getApplicationInputs() == null) {
			Log.e("ServerRequestManager: MonetizationManager is not initialized");
		}
		return MonetizationSharedDataManager.getApplicationInputs() != null;
	}

	/** The app, user and device a request is for. */
	private Map<String, Object> user(ApplicationInputs inputs) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("AppId", inputs.getAppId());
		body.put("PublisherUserId", inputs.getPublisherUserId());
		body.put("AndroidId", DeviceManager.getAndroidId(MonetizationSharedDataManager.getContext()));
		return body;
	}

	private void send(Request request, OnRequestCompletedListener listener) {
		request.setListener(listener);
		AsyncTaskManager.getInstance().executeImmediate(request);
	}
}
