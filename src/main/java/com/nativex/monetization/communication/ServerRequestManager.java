package com.nativex.monetization.communication;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nativex.advertiser.DeviceManager;
import com.nativex.common.JsonRequest;
import com.nativex.common.Log;
import com.nativex.common.OnRequestCompletedListener;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.StatsDManager;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.business.VirtualCurrency;
import com.nativex.monetization.communication.requests.GetFeaturedOfferRequest;
import com.nativex.monetization.communication.requests.GetOfferHistoryRequest;
import com.nativex.monetization.communication.requests.GetQualifiedOffersRequest;
import com.nativex.monetization.communication.responses.GetFeaturedOfferResponse;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DialogManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferDownloadParams;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.manager.SharedPreferenceManager;
import com.nativex.monetization.nonreward.NonRewardManager;
import com.nativex.monetization.util.SessionLifecycleHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the monetization server calls and hands their results on. Calls made while a session is
 * being opened wait for it.
 */
public class ServerRequestManager {

	private static ServerRequestManager instance = null;

	/**
	 * While true, send queues requests in waitingForSession instead of starting them, and the
	 * session reply starts them.
	 */
	private boolean creatingSession = false;
	private final List<Request> waitingForSession = new ArrayList<Request>();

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
		// Inputs are read before the check but used only after it, so user() never gets null
		// inputs.
		if (!initialized() || SessionManager.hasSession() || creatingSession) {
			return;
		}
		// Set before the request starts, so any send made meanwhile is queued rather than run
		// without a session id.
		creatingSession = true;
		StatsDManager.timestampCreateSession();
		SharedPreferenceManager preferences = new SharedPreferenceManager();
		Map<String, Object> body = user(inputs);
		body.put("PackageName", inputs.getPackageName());
		body.put("PreviousSessionId", preferences.getPreviousSessionId());
		body.put("PreviousSessionEndTime", preferences.getPreviousSessionEndTime());
		// Goes through execute, not send: send would queue the session request behind itself,
		// since creatingSession is already true.
		execute(new JsonRequest("CreateSession", "PublicServices/AfppApiRestV1.svc/Session/Create", body), new OnRequestCompletedListener() {
			@Override
			public void requestCompleted(boolean success, Response response) {
				// Cleared first, so that sends made by the session listener below run at once
				// instead of waiting in a queue nothing will drain.
				creatingSession = false;
				StatsDManager.recordTime("CreateSession");
				// A failed call parses nothing. The empty object makes every has check below
				// false, so the listener hears of no session and gets the fallback message.
				JsonObject reply = success ? JsonParser.parseString(response.getResponse()).getAsJsonObject() : new JsonObject();
				if (reply.has("SessionId")) {
					SessionManager.setSessionId(reply.get("SessionId").getAsString());
				}
				// Queued requests start whether or not a session id arrived. Their listeners were
				// set when they were queued.
				for (Request waiting : waitingForSession) {
					AsyncTaskManager.getInstance().executeImmediate(waiting);
				}
				waitingForSession.clear();
				if (SessionManager.getSessionListener() != null) {
					// Success means a session id is now held, not that the call itself succeeded.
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
		// Stored before the id is cleared, for createSession's PreviousSessionId.
		new SharedPreferenceManager().storePreviousSessionId(SessionManager.getSessionId());
		new SessionLifecycleHandler().isPausing();
		// Cleared before sending, so hasSession is false at once and createSession can proceed.
		// The body already holds the id.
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
				// A failed call leaves the offer null and takes the failure branch.
				OfferFull offer = success ? ((GetFeaturedOfferResponse) response).getOffer() : null;
				if (offer == null) {
					SDKResultManager.actionFailed(type);
				} else {
					// Only the non-reward featured alert keeps the offer in NonRewardManager;
					// other types just show it.
					if (type == SDKResult.TYPE_NON_REWARD_FEATURED_ALERT) {
						NonRewardManager.setFeaturedOffer(offer);
					}
					DialogManager.getInstance().showFeaturedOfferDialog(context, offer, type);
				}
			}
		});
	}

	public void getNonRewardFeaturedOffer(Context context) {
		getFeaturedOffer(context, SDKResult.TYPE_NON_REWARD_FEATURED_ALERT);
	}

	/** A page of the offers the session's user qualifies for, in the params' sort order. */
	public void getQualifiedOffers(OfferDownloadParams params, OnRequestCompletedListener listener) {
		GetQualifiedOffersRequest request = new GetQualifiedOffersRequest();
		request.setDownloadParams(params);
		send(request, listener);
	}

	/** A page of the offers the session's user clicked, with where each stands. */
	public void getOfferHistory(OfferDownloadParams params, OnRequestCompletedListener listener) {
		send(new GetOfferHistoryRequest(params), listener);
	}

	/** Tells a video offer's action URL that the video was watched; it answers the reward and the offers to call to. */
	public void getVideoAction(String actionUrl, String currencyId, OnRequestCompletedListener listener) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("CurrencyId", currencyId);
		// The empty path is replaced by the offer's own action URL on the next line.
		JsonRequest request = new JsonRequest("VideoAction", "", body);
		request.setUrl(actionUrl);
		send(request, listener);
	}

	public void saveOfferClick(Context context, OfferBasic offer, int actionType) {
		saveOfferClick(context, offer, actionType, null);
	}

	/** Clicks the offer for the currency the user picked for it. */
	public void saveOfferClick(Context context, OfferBasic offer, Integer actionType, OnTaskCompletedListener listener) {
		List<VirtualCurrency> rewards = offer.getRewards();
		int index = offer.getSelectedCurrencyIndex();
		// No currency id is sent when the offer has no rewards or the selected index is past the
		// end of the list.
		click(context, offer, rewards != null && index < rewards.size() ? rewards.get(index).getId() : null, actionType, listener);
	}

	/** A non-reward featured offer pays no currency. */
	public void nonRewardSaveOfferClick(Context context, OfferBasic offer, Integer actionType, OnTaskCompletedListener listener) {
		click(context, offer, null, actionType, listener);
	}

	/**
	 * Follows the offer's click URL, which the server counts, to the offer's page in the market and
	 * takes the user there; the listener hears that page's URL, or null when the click failed.
	 */
	private void click(final Context context, OfferBasic offer, String currencyId, final Integer actionType, final OnTaskCompletedListener listener) {
		// Example: click URL "...?OfferId=9" and currency id "a b" give
		// "...?OfferId=9&CurrencyId=a%20b". The click URL must already carry a query for the "&"
		// to join it.
		new HttpRedirectResolver(new OnTaskCompletedListener() {
			@Override
			public void onTaskCompleted(String result) {
				if (result != null) {
					ActivityManager.moveToMarket(context, result, actionType);
				}
				if (listener != null) {
					listener.onTaskCompleted(result);
				}
			}
		}).execute(Uri.parse(offer.getClickUrl() + (currencyId == null ? "" : "&CurrencyId=" + Uri.encode(currencyId))));
	}

	/**
	 * Takes the balances the user has earned from the server, which then holds none.
	 */
	public void redeemBalances(final CurrencyListenerV1 listener) {
		// Without application inputs there is no user to redeem for, and the listener hears
		// nothing.
		if (!initialized()) {
			return;
		}
		send(new JsonRequest("RedeemBalances", "PublicServices/AfppApiRestV1.svc/Balance/Redeem",
				user(MonetizationSharedDataManager.getApplicationInputs())), new OnRequestCompletedListener() {
			@Override
			public void requestCompleted(boolean success, Response response) {
				// Only a successful call reaches the listener; a failure is silent. The listener
				// must not be null.
				if (success) {
					List<Balance> balances = new Gson().fromJson(JsonParser.parseString(response.getResponse()).getAsJsonObject().get("Balances"),
							new TypeToken<List<Balance>>() {}.getType());
					listener.onRedeem(balances);
				}
			}
		});
	}

	private boolean initialized() {
		// Logs on every failed check, not just the first one.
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
		// While a session is being opened, the request is queued with its listener and started
		// once the session reply arrives.
		if (creatingSession) {
			request.setListener(listener);
			waitingForSession.add(request);
		} else {
			execute(request, listener);
		}
	}

	private void execute(Request request, OnRequestCompletedListener listener) {
		// The listener is set before the request starts, because executeImmediate reads it only
		// when the result is delivered.
		request.setListener(listener);
		AsyncTaskManager.getInstance().executeImmediate(request);
	}
}
