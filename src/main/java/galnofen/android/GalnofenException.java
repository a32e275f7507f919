/*
 * Checked base exception for the SDK, built from a message, a cause, or both.
 */
package galnofen.android;

public class GalnofenException extends Exception {

	private static final long serialVersionUID = 1L;

	public GalnofenException(String message) {
		super(message);
	}

	public GalnofenException(Throwable cause) {
		super(cause);
	}

	public GalnofenException(String message, Throwable cause) {
		super(message, cause);
	}

}
