/*
 * A Google+ session exception subtype built from a message alone, which lets handlers catch it
 * separately.
 */
package galnofen.android.googleplus.exception;

public class GooglePlusSessionCancelledException extends GooglePlusSessionException {

    private static final long serialVersionUID = 1L;

    public GooglePlusSessionCancelledException(String message) {
        super(message);
    }

}
