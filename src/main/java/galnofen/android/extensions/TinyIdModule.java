/*
 * Registers one API handler for each of the two tiny id methods and passes each reply or failure
 * to the TinyIdCallback. A single handler class serves both methods and is keyed by the method
 * name it was built with. boot must run before any reply arrives, because deliver reads the
 * galnofen field that boot sets.
 */
package galnofen.android.extensions;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.module.Module;
import galnofen.android.tinyid.TinyIdCallback;
import galnofen.android.tinyid.exception.TinyIdException;

/**
 * Hands the server's replies to the tiny id API methods on to the TinyIdCallbacks.
 */
public class TinyIdModule implements Module {

	public static final String CREATE = "tinyid.create";
	public static final String FIND = "tinyid.find";

	private Galnofen galnofen;

	@Override
	public void boot(Galnofen galnofen) {
		this.galnofen = galnofen;
		galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new TinyIdApiHandler(CREATE));
		galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new TinyIdApiHandler(FIND));
	}

	private void deliver(String apiMethod, String tinyId, TinyIdException e) {
		TinyIdCallback callback = galnofen.getCallbackCenter().getCallback(TinyIdCallback.class);
		// CREATE goes to onTinyIdCreate and every other method goes to onTinyIdFind, so the find
		// callback also receives any method besides these two.
		if (apiMethod.equals(CREATE)) {
			callback.onTinyIdCreate(tinyId, e);
		} else {
			callback.onTinyIdFind(tinyId, e);
		}
	}

	private class TinyIdApiHandler extends BasicApiHandler {

		private final String apiMethod;

		TinyIdApiHandler(String apiMethod) {
			this.apiMethod = apiMethod;
		}

		@Override
		public String getApiMethod() {
			return apiMethod;
		}

		@Override
		public void handleResponse(Api api, ApiPayload payload) {
			// On success the tinyId comes from the server's reply, and a missing key gives null.
			deliver(apiMethod, payload.getPayload().optString("tinyId", null), null);
		}

		@Override
		public void handleFailure(Api api, ApiPayload payload) {
			// Only the first recorded exception is kept. The tinyId, if there is one, comes from
			// the request payload because the failed call has no reply.
			GalnofenException e = api.getExceptions().get(0);
			deliver(apiMethod, api.getPayload().optString("tinyId", null), new TinyIdException(e.getMessage(), e));
		}
	}
}
