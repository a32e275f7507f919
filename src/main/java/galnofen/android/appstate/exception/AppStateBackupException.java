/*
 * A failed app state backup, passed to onAppStateBackup.
 */
package galnofen.android.appstate.exception;

public class AppStateBackupException extends AppStateException {

	private static final long serialVersionUID = 1L;

	public AppStateBackupException(String message) {
		super(message);
	}

}
