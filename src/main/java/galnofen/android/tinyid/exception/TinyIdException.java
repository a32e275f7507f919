/*
 * Error handed to TinyIdCallback when creating or finding a tiny id fails.
 */
package galnofen.android.tinyid.exception;

import galnofen.android.GalnofenException;

public class TinyIdException extends GalnofenException {

	private static final long serialVersionUID = 1L;

	public TinyIdException(String message, Throwable cause) {
		super(message, cause);
	}

}
