/*
 * The base of the Google+ session exceptions. It can be built from a message, a cause, or both,
 * and each is passed to the Galnofen exception.
 */
package galnofen.android.googleplus.exception;

import galnofen.android.GalnofenException;

public class GooglePlusSessionException extends GalnofenException {

    private static final long serialVersionUID = 1L;

    public GooglePlusSessionException(String message) {
        super(message);
    }

    public GooglePlusSessionException(String message, Throwable cause) {
        super(message, cause);
    }

    public GooglePlusSessionException(Throwable cause) {
        super(cause);
    }

}
