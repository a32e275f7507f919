/*
 * Error handed to GooglePushNotificationCallback when push registration or unregistration fails,
 * with its cause.
 */
package galnofen.android.pushnotification.google.exception;

import galnofen.android.GalnofenException;

public class GooglePushRegistrationException extends GalnofenException {

	private static final long serialVersionUID = 1L;

	public GooglePushRegistrationException(String message, Throwable cause) {
		super(message, cause);
	}

}
