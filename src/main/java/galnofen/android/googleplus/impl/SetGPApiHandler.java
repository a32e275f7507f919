package galnofen.android.googleplus.impl;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.util.Logger;

/**
 * Hears the server's answer to "setGp", which gives it the Google+ token, account name and profile.
 */
public class SetGPApiHandler extends BasicApiHandler {

    private static Logger log = new Logger(SetGPApiHandler.class);

    @Override
    public String getApiMethod() {
        return "setGp";
    }

    @Override
    public void handleResponse(Api api, ApiPayload payload) {
        // Only logs the reply; no callback is told.
        log.d("Google+ account set: %s", payload.getPayload());
    }

    @Override
    public void handleFailure(Api api, ApiPayload payload) {
        // A failure is only logged, with every exception the call gathered.
        log.w("Google+ account not set: %s", api.getExceptions());
    }
}
