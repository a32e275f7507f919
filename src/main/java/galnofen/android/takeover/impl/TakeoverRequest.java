package galnofen.android.takeover.impl;

import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

/**
 * One network's try at a takeover event: the feature (e.g. "video", "offerwall") and params the
 * mediation config gives it, and the callback the network reports to.
 */
public class TakeoverRequest {

	/**
	 * Left mutable: setDefaultValues runs before isAvailable and loadTakeover, so a feature set
	 * there is the one they see.
	 */
	private String feature;
	private final String params;
	private final TakeoverCallback callback;
	private final TakeoverEvent takeoverEvent;
	/**
	 * One response per request, so a showBuiltInView call by the app is seen by the same network.
	 */
	private final TakeoverResponse takeoverResponse = new TakeoverResponse();

	public TakeoverRequest(String feature, String params, TakeoverCallback callback, TakeoverEvent takeoverEvent) {
		this.feature = feature;
		this.params = params;
		this.callback = callback;
		this.takeoverEvent = takeoverEvent;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getParams() {
		return params;
	}

	public TakeoverCallback getCallback() {
		return callback;
	}

	public TakeoverEvent getTakeoverEvent() {
		return takeoverEvent;
	}

	public TakeoverResponse getTakeoverResponse() {
		return takeoverResponse;
	}

}
