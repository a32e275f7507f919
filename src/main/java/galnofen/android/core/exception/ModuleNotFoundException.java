/*
 * A GalnofenException subtype made from either a message or a cause, with no state of its own.
 */
package galnofen.android.core.exception;

import galnofen.android.GalnofenException;

public class ModuleNotFoundException extends GalnofenException {

	private static final long serialVersionUID = 1L;

	public ModuleNotFoundException(String message) {
		super(message);
	}

	public ModuleNotFoundException(Throwable cause) {
		super(cause);
	}

}
