/*
 * A login failure holding the message of the error raised while opening the session.
 */
package galnofen.android.facebook.exception;

import galnofen.android.GalnofenException;

public class FacebookSessionException extends GalnofenException {

	private static final long serialVersionUID = 1L;

	public FacebookSessionException(String message) {
		super(message);
	}

}
