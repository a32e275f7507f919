/*
 * Error of the virtual store handed to its callbacks, built from a message alone or with its
 * underlying cause.
 */
package galnofen.android.virtualstore.exception;

import galnofen.android.GalnofenException;

public class VirtualStoreException extends GalnofenException {

	private static final long serialVersionUID = 1L;

	public VirtualStoreException(String message) {
		super(message);
	}

	public VirtualStoreException(String message, Throwable cause) {
		super(message, cause);
	}

}
