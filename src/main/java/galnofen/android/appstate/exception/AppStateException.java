/*
 * Checked base exception for app state; AppState wraps a missing module's exception through the
 * cause constructor.
 */
package galnofen.android.appstate.exception;

import galnofen.android.GalnofenException;

public class AppStateException extends GalnofenException {

	private static final long serialVersionUID = 1L;

	public AppStateException(String message) {
		super(message);
	}

	public AppStateException(Throwable cause) {
		super(cause);
	}

}
