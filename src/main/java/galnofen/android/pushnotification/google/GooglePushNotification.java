package galnofen.android.pushnotification.google;

import galnofen.android.Galnofen;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.extensions.GooglePushNotificationModule;

/**
 * Push for the app: it registers at start; unregister takes the registration off GCM and the
 * server, and the GooglePushNotificationCallbacks are told.
 */
public class GooglePushNotification {

	/**
	 * Throws when the SDK has no GooglePushNotificationModule; the result reaches
	 * onGooglePushUnregister.
	 */
	public static void unregister() throws ModuleNotFoundException {
		((GooglePushNotificationModule) Galnofen.getInstance().getModule(GooglePushNotificationModule.class)).unregister();
	}

}
