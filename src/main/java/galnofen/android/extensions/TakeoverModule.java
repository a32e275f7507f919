/*
 * loadTakeover tells the TakeoverCallback that a request starts and asks the server for the
 * event's mediation config, keyed by the identity of the payload object. The reply builds a
 * Mediation that keeps the usable plugins with their requests and tries them one at a time. Each
 * plugin reports back to the Mediation, which forwards every report to the TakeoverCallback and
 * starts the next try after a failure. The request ends with one onTakeoverRequestEnd, either
 * right after a load or after the last failure.
 */
package galnofen.android.extensions;

import android.app.Activity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.exception.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takeover mediation: the server gives an event's config, the networks to try in order
 * ([{"plugin", "feature"?, "params"?}]); each loaded plugin that has a takeover gets its try until
 * one loads it. The request ends once a takeover loaded or the last try failed.
 */
public class TakeoverModule implements Module {

	/**
	 * API method name used for the config request and for its handler.
	 */
	public static final String MEDIATION = "takeover.mediation";

	private Galnofen galnofen;
	/** The events whose config is being fetched, by the payload sent for them. */
	private final Map<JSONObject, TakeoverEvent> requested = new IdentityHashMap<JSONObject, TakeoverEvent>();

	public static TakeoverModule getModule() throws ModuleNotFoundException {
		if (Galnofen.getInstance() == null) {
			throw new ModuleNotFoundException("Galnofen is not started");
		}
		return (TakeoverModule) Galnofen.getInstance().getModule(TakeoverModule.class);
	}

	@Override
	public void boot(Galnofen galnofen) {
		this.galnofen = galnofen;
		galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new BasicApiHandler() {
			@Override
			public String getApiMethod() {
				return MEDIATION;
			}

			@Override
			public void handleResponse(Api api, ApiPayload payload) {
				JSONArray takeovers = payload.getPayload().optJSONArray("takeovers");
				// A reply without takeovers counts as an empty list, so start reports that the
				// event has no takeover.
				new Mediation(requested.remove(api.getPayload()), takeovers != null ? takeovers : new JSONArray()).start();
			}

			@Override
			public void handleFailure(Api api, ApiPayload payload) {
				TakeoverEvent event = requested.remove(api.getPayload());
				// A Mediation with no tries still ends the request. attempt is -1, so attempt + 1
				// < 0 is false, and onTakeoverFail calls onTakeoverRequestEnd after reporting the
				// config error.
				new Mediation(event, new JSONArray()).onTakeoverFail(event, new TakeoverException(TakeoverException.CONFIG_ERROR, api.getExceptions().get(0)));
			}
		});
	}

	public void loadTakeover(String name, JSONObject cargo, Activity activity) throws JSONException {
		TakeoverEvent event = new TakeoverEvent(name, cargo, activity);
		// The start is reported before the server is asked.
		callback().onTakeoverRequestStart(event);
		JSONObject payload = new JSONObject().put("event", name);
		// Stored before execute so the reply can find its event; keys compare by identity.
		requested.put(payload, event);
		galnofen.getGalnofenServices().getApiManager().execute(MEDIATION, payload);
	}

	private TakeoverCallback callback() {
		return galnofen.getCallbackCenter().getCallback(TakeoverCallback.class);
	}

	/** One event's tries; the plugins report to it, and it passes all on to the TakeoverCallbacks. */
	private class Mediation implements TakeoverCallback {

		private final TakeoverEvent event;
		/**
		 * plugins and requests are parallel lists: index i holds a plugin and the request it will
		 * be given.
		 */
		private final List<TakeoverPlugin> plugins = new ArrayList<TakeoverPlugin>();
		private final List<TakeoverRequest> requests = new ArrayList<TakeoverRequest>();
		/**
		 * Index of the try in progress, -1 before the first.
		 */
		private int attempt = -1;
		/**
		 * Set by the first load. After it, failures start no more tries and do not end the request
		 * a second time.
		 */
		private boolean loaded;

		/** Keeps the config's plugins that are loaded (inited on first use) and have a takeover now. */
		Mediation(TakeoverEvent event, JSONArray takeovers) {
			this.event = event;
			for (int i = 0; i < takeovers.length(); i++) {
				JSONObject takeover = takeovers.optJSONObject(i);
				try {
					// Getting the plugin may throw GalnofenException; the entry is then skipped
					// and the exception is kept on the event.
					BasePlugin plugin = galnofen.getPluginManager().getPlugin(takeover.optString("plugin"));
					if (!(plugin instanceof TakeoverPlugin)) {
						throw new TakeoverException(TakeoverException.CONFIG_ERROR);
					}
					// setDefaultValues lets the plugin complete the request; feature and params
					// are null when the entry lacks them.
					TakeoverRequest request = ((TakeoverPlugin) plugin).setDefaultValues(
							new TakeoverRequest(takeover.optString("feature", null), takeover.optString("params", null), this, event));
					// A plugin that has no takeover available now is left out, and no exception is
					// recorded for it.
					if (((TakeoverPlugin) plugin).isAvailable(request)) {
						plugins.add((TakeoverPlugin) plugin);
						requests.add(request);
					}
				} catch (GalnofenException e) {
					event.addException(e);
				}
			}
		}

		void start() {
			if (requests.isEmpty()) {
				// With no tries, the failure is both kept on the event and reported;
				// onTakeoverFail then ends the request, since attempt is still -1.
				TakeoverException e = new TakeoverException(String.format("No takeover for event %s", event.getEvent()));
				event.addException(e);
				onTakeoverFail(event, e);
			} else {
				next();
			}
		}

		private void next() {
			attempt++;
			// Tells the event which try this is and out of how many, for example 0 of 3 for the
			// first.
			event.setAttempt(attempt, requests.size());
			plugins.get(attempt).loadTakeover(requests.get(attempt));
		}

		@Override
		public void onTakeoverRequestStart(TakeoverEvent takeoverEvent) {
			callback().onTakeoverRequestStart(takeoverEvent);
		}

		@Override
		public void onTakeoverRequestEnd(TakeoverEvent takeoverEvent) {
			callback().onTakeoverRequestEnd(takeoverEvent);
		}

		@Override
		public void onTakeoverLoad(TakeoverEvent takeoverEvent, TakeoverResponse response) {
			loaded = true;
			// The load is reported before the end of the request.
			callback().onTakeoverLoad(takeoverEvent, response);
			callback().onTakeoverRequestEnd(takeoverEvent);
		}

		@Override
		public void onTakeoverDismiss(TakeoverEvent takeoverEvent) {
			callback().onTakeoverDismiss(takeoverEvent);
		}

		/** A try that failed before loading hands on to the next; after the last, the request ends. */
		@Override
		public void onTakeoverFail(TakeoverEvent takeoverEvent, TakeoverException exception) {
			callback().onTakeoverFail(takeoverEvent, exception);
			// With 3 tries, a failure at attempt 0 or 1 starts the next try. At attempt 2, 2 + 1 <
			// 3 is false, so the request ends instead.
			if (!loaded && attempt + 1 < requests.size()) {
				next();
			} else if (!loaded) {
				callback().onTakeoverRequestEnd(takeoverEvent);
			}
		}
	}

}
