package galnofen.android.pushnotification.google;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.pushnotification.google.exception.GooglePushRegistrationException;

/** Told when the app's GCM registration id has reached the server, or was taken off it; e is null on success. */
public interface GooglePushNotificationCallback extends GalnofenCallback {

	/**
	 * registrationId is the id sent to the server in this step.
	 */
	void onGooglePushRegister(String registrationId, GooglePushRegistrationException e);

	/**
	 * registrationId is the id taken off the server.
	 */
	void onGooglePushUnregister(String registrationId, GooglePushRegistrationException e);

}
