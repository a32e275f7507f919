/*
 * A GalnofenException subtype built only from a message and the cause it wraps.
 */
package galnofen.android.bannerad.exception;

import galnofen.android.GalnofenException;

public class BannerAdException extends GalnofenException {

	private static final long serialVersionUID = 1L;

	public BannerAdException(String message, Throwable cause) {
		super(message, cause);
	}

}
