package galnofen.android.core.api.handlers;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;

/**
 * Handles the replies to one API method, on the main thread.
 */
public abstract class BasicApiHandler {

	public abstract String getApiMethod();

	/**
	 * When the reply had no "payload" object, this gets an empty object.
	 */
	public abstract void handleResponse(Api api, ApiPayload payload);

	/** payload is the one that was sent. */
	public abstract void handleFailure(Api api, ApiPayload payload);

}
