/*
 * A Google+ session exception subtype built from a message alone, which lets handlers catch it
 * separately.
 */
package galnofen.android.googleplus.exception;

public class GooglePlusClientNotConnectedException extends GooglePlusSessionException {

    private static final long serialVersionUID = 1L;

    public GooglePlusClientNotConnectedException(String message) {
        super(message);
    }

}
