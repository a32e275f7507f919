/*
 * Builds request bodies as JSON strings. The featured-offer and qualified-offer bodies read the
 * current session id from SessionManager, the latter merged into the serialized download params.
 * The two MRAID bodies take the session id as an argument and serialize their request data objects
 * with Gson.
 */
package com.nativex.monetization.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nativex.monetization.business.TrackMRAIDClickRequestData;
import com.nativex.monetization.business.TrackMRAIDVideoRequestData;

import java.util.Map;

/**
 * The JSON bodies of the monetization requests.
 */
public class MonetizationJsonRequestManager {

	public static String getFeaturedOfferRequest() {
		JsonObject body = new JsonObject();
		body.addProperty("SessionId", SessionManager.getSessionId());
		return body.toString();
	}

	public static String getQualifiedOffersRequest(OfferDownloadParams params) {
		// Serializes params under their annotated keys, then adds SessionId beside them; a null
		// sortOrder is left out, as Gson omits null fields by default.
		JsonObject body = new Gson().toJsonTree(params).getAsJsonObject();
		body.addProperty("SessionId", SessionManager.getSessionId());
		return body.toString();
	}

	public static String generateTrackMRAIDClickRequest(String sessionId, String offerId) {
		TrackMRAIDClickRequestData data = new TrackMRAIDClickRequestData();
		data.setSessionId(sessionId);
		data.setOfferId(offerId);
		return new Gson().toJson(data);
	}

	/**
	 * Leaves out the videos whose progress is negative, those already sent.
	 */
	public static String generateTrackMRAIDVideoRequest(String sessionId, String offerId, Map<String, Float> videosProgress) {
		TrackMRAIDVideoRequestData data = new TrackMRAIDVideoRequestData();
		data.setSessionId(sessionId);
		data.setOfferId(offerId);
		for (Map.Entry<String, Float> video : videosProgress.entrySet()) {
			// Null values are skipped too: progress -1 and null are dropped, while 0 is kept.
			if (video.getValue() != null && video.getValue() >= 0) {
				data.setVideoProgress(video.getKey(), video.getValue());
			}
		}
		return new Gson().toJson(data);
	}
}
