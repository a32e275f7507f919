/*
 * Registers a handler for the version check API method, then sends one check at boot with an empty
 * payload. A reply holding a newAppVersion object is wrapped and passed to the AppVersionCallback.
 * Any other reply does nothing, and a failure is only logged.
 */
package galnofen.android.extensions;

import org.json.JSONObject;

import galnofen.android.Galnofen;
import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.module.Module;
import galnofen.android.util.Logger;

/**
 * Asks the server at boot whether a newer version of the app exists (the API header carries the
 * running one) and tells the AppVersionCallbacks when it does.
 */
public class AppVersionCheckModule implements Module {

	private static final Logger log = new Logger(AppVersionCheckModule.class);
	private static final String API_METHOD = "checkAppVersion";

	@Override
	public void boot(final Galnofen galnofen) {
		galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new BasicApiHandler() {
			@Override
			public String getApiMethod() {
				return API_METHOD;
			}

			@Override
			public void handleResponse(Api api, ApiPayload payload) {
				JSONObject newAppVersion = payload.getPayload().optJSONObject("newAppVersion");
				// A reply without this object means there is no newer version, so no callback
				// runs.
				if (newAppVersion != null) {
					galnofen.getCallbackCenter().getCallback(AppVersionCallback.class).onNewAppVersionAvailable(new NewAppVersion(newAppVersion));
				}
			}

			@Override
			public void handleFailure(Api api, ApiPayload payload) {
				log.d("App version check failed: %s", api.getExceptions());
			}
		});
		// Sent after the handler is registered, so the reply has a handler to reach.
		galnofen.getGalnofenServices().getApiManager().execute(API_METHOD, new JSONObject());
	}

}
