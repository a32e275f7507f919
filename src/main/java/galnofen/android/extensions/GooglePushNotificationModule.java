/*
 * Handles GCM push for the app. boot registers a handler that turns PUSH messages into
 * PushMessages for the PushMessageCallback, registers one API handler each for register and
 * unregister, and starts registration. run talks to GCM on a new thread, then sends the
 * registration id to the server under the same API method. The server's reply, or a failure from
 * GCM or the server, goes through tell to onGooglePushRegister or onGooglePushUnregister.
 */
package galnofen.android.extensions;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

import galnofen.android.Galnofen;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.messages.MessageHandler;
import galnofen.android.core.module.Module;
import galnofen.android.message.Message;
import galnofen.android.pushnotification.PushMessage;
import galnofen.android.pushnotification.PushMessageCallback;
import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.exception.GooglePushRegistrationException;

/**
 * Registers the app with GCM at boot (sender id from the manifest meta-data) and hands the
 * registration id to the server; PUSH messages the push receiver routes go to the
 * PushMessageCallbacks.
 */
public class GooglePushNotificationModule implements Module {

	/**
	 * Name of the application meta-data entry in the manifest that holds the GCM sender id.
	 */
	public static final String SENDER_ID_META_DATA = "galnofen.android.GcmSenderId";
	private static final String REGISTER_API_METHOD = "registerPush";
	private static final String UNREGISTER_API_METHOD = "unregisterPush";

	private Galnofen galnofen;
	/**
	 * Volatile because the worker thread writes it and other threads read it, both in the posted
	 * failure task and in later runs.
	 */
	private volatile String registrationId;

	@Override
	public void boot(final Galnofen galnofen) {
		this.galnofen = galnofen;
		galnofen.getGalnofenServices().getMessageHandlerRegistry().registerMessageHandler(new MessageHandler() {
			@Override
			public Message.MsgType getMsgType() {
				return Message.MsgType.PUSH;
			}

			@Override
			public void handleMessage(JSONObject message) {
				galnofen.getCallbackCenter().getCallback(PushMessageCallback.class).onPushMessageReceive(new PushMessage(message));
			}
		});
		// Both handlers are registered before the first run, so the server's reply to registration
		// finds its handler.
		galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new RegistrationHandler(REGISTER_API_METHOD));
		galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new RegistrationHandler(UNREGISTER_API_METHOD));
		run(REGISTER_API_METHOD);
	}

	/**
	 * Runs on a new thread, as registration does. The server is sent the id from the last
	 * registration, which stays in the field after GCM drops it.
	 */
	public void unregister() {
		run(UNREGISTER_API_METHOD);
	}

	/** GCM blocks, so it is asked off the main thread; the server is told the id it gave or took back. */
	private void run(final String apiMethod) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Context context = galnofen.getGalnofenContext().getContext();
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
					if (apiMethod.equals(REGISTER_API_METHOD)) {
						// String.valueOf turns the meta-data value into text whatever its type, so
						// a numeric sender id in the manifest is passed as its digits.
						registrationId = gcm.register(String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA).metaData.get(SENDER_ID_META_DATA)));
					} else {
						gcm.unregister();
					}
					// JSONObject.put can throw JSONException, which the catch below also handles.
					galnofen.getGalnofenServices().getApiManager().execute(apiMethod, new JSONObject().put("registrationId", registrationId));
				} catch (final Exception e) {
					// Failures are posted to the services' handler, so tell runs on that handler's
					// thread instead of the worker; registrationId is read when the task runs.
					galnofen.getGalnofenServices().getHandler().post(new Runnable() {
						@Override
						public void run() {
							tell(apiMethod, registrationId, new GooglePushRegistrationException(e.getMessage(), e));
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Picks the register or unregister callback from the API method; e is null on success.
	 */
	private void tell(String apiMethod, String registrationId, GooglePushRegistrationException e) {
		GooglePushNotificationCallback callback = galnofen.getCallbackCenter().getCallback(GooglePushNotificationCallback.class);
		if (apiMethod.equals(REGISTER_API_METHOD)) {
			callback.onGooglePushRegister(registrationId, e);
		} else {
			callback.onGooglePushUnregister(registrationId, e);
		}
	}

	private class RegistrationHandler extends BasicApiHandler {

		private final String apiMethod;

		RegistrationHandler(String apiMethod) {
			this.apiMethod = apiMethod;
		}

		@Override
		public String getApiMethod() {
			return apiMethod;
		}

		@Override
		public void handleResponse(Api api, ApiPayload payload) {
			// On success, the id reported is the one sent in the request.
			tell(apiMethod, api.getPayload().optString("registrationId", null), null);
		}

		@Override
		public void handleFailure(Api api, ApiPayload payload) {
			// Only the first exception is passed on, wrapped so that it stays the cause.
			Exception e = api.getExceptions().get(0);
			tell(apiMethod, payload.getPayload().optString("registrationId", null), new GooglePushRegistrationException(e.getMessage(), e));
		}
	}

}
