package galnofen.android.appstate;

import galnofen.android.appstate.exception.AppStateBackupException;
import galnofen.android.appstate.exception.AppStateRestoreException;
import galnofen.android.core.callback.GalnofenCallback;

/** The results of backup and restore; the exception is null on success. */
public interface AppStateCallback extends GalnofenCallback {

	void onAppStateBackup(String owner, AppStateBackupException exception);

	/**
	 * Told when a server copy from another device differs from the state here. The app settles it
	 * through the conflict's replace or restore.
	 */
	void onAppStateConflict(String owner, AppStateConflict conflict);

	void onAppStateRestore(String owner, AppStateRestoreException exception);

}
