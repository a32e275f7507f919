package galnofen.android.appstate;

import java.util.Iterator;

import galnofen.android.Galnofen;
import galnofen.android.appstate.exception.AppStateException;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.extensions.AppStateModule;

/**
 * Named app state per owner. set, unset and the queries work on the state in memory, save keeps
 * it on the device, backup and restore copy it to and from the server; their results reach the
 * AppStateCallbacks.
 */
public class AppState {

	/**
	 * Looks up the module on every call. Galnofen must have booted first, because getInstance is
	 * null before then. A missing module is rethrown as AppStateException.
	 */
	private static AppStateModule module() throws AppStateException {
		try {
			return (AppStateModule) Galnofen.getInstance().getModule(AppStateModule.class);
		} catch (ModuleNotFoundException e) {
			throw new AppStateException(e);
		}
	}

	public static void backup(String owner) throws AppStateException {
		module().backup(owner);
	}

	public static boolean containsName(String owner, String name) throws AppStateException {
		return module().containsName(owner, name);
	}

	public static String get(String owner, String name) throws AppStateException {
		return module().get(owner, name);
	}

	/**
	 * Gives the names of the owner's state held in memory.
	 */
	public static Iterator<String> getNames(String owner) throws AppStateException {
		return module().getNames(owner);
	}

	public static void restore(String owner) throws AppStateException {
		module().restore(owner);
	}

	/**
	 * Keeps the state on the device only. Backup is what copies it to the server.
	 */
	public static void save(String owner) throws AppStateException {
		module().save(owner);
	}

	public static void set(String owner, String name, String data) throws AppStateException {
		module().set(owner, name, data);
	}

	public static void unset(String owner, String name) throws AppStateException {
		module().unset(owner, name);
	}

}
