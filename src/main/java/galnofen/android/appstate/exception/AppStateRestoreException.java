/*
 * A failed app state restore, passed to onAppStateRestore.
 */
package galnofen.android.appstate.exception;

public class AppStateRestoreException extends AppStateException {

	private static final long serialVersionUID = 1L;

	public AppStateRestoreException(String message) {
		super(message);
	}

}
