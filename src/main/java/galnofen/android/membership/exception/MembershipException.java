/*
 * A membership failure, always built with both a message and a cause.
 */
package galnofen.android.membership.exception;

import galnofen.android.GalnofenException;

public class MembershipException extends GalnofenException {

	private static final long serialVersionUID = 1L;

	public MembershipException(String message, Throwable cause) {
		super(message, cause);
	}

}
