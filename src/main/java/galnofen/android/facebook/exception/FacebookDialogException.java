/*
 * A dialog failure that carries only the message from the Graph error.
 */
package galnofen.android.facebook.exception;

import galnofen.android.GalnofenException;

public class FacebookDialogException extends GalnofenException {

	private static final long serialVersionUID = 1L;

	public FacebookDialogException(String message) {
		super(message);
	}

}
