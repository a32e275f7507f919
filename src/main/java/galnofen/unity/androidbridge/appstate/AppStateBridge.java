/*
 * Static facade that Unity calls for app-state storage. Each method runs one AppState call for an
 * owner, catches AppStateException, and returns a result message string built by
 * ReturnValueMessageUtil. That message is an empty success result, a wrapped return value, or the
 * exception with its flag set to true. No AppStateException reaches the caller, so Unity must read
 * the returned message to detect failures. The nested class acts on conflict objects that
 * AppStateCallbackProxy retained in ObjectManager.
 */
package galnofen.unity.androidbridge.appstate;

import java.util.Iterator;

import galnofen.android.appstate.AppState;
import galnofen.android.appstate.exception.AppStateException;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.util.ReturnValueMessageUtil;

import org.json.JSONArray;

public class AppStateBridge {

	public static String backup(final String owner) {
		String result;

		try {
			AppState.backup(owner);
			// Calls that return nothing still produce a message, so Unity always gets a reply to
			// inspect.
			result = ReturnValueMessageUtil.createResultMessage();
		} catch (AppStateException e) {
			result = ReturnValueMessageUtil.createResultMessage(e, true);
		}

		return result;
	}

	public static String containsName(final String owner, final String name) {
		String result;

		try {
			boolean ret = AppState.containsName(owner, name);
			result = ReturnValueMessageUtil.createResultMessage(Boolean.valueOf(ret));
		} catch (AppStateException e) {
			result = ReturnValueMessageUtil.createResultMessage(e, true);
		}

		return result;
	}

	public static String get(final String owner, final String name) {
		String result;

		try {
			String json = AppState.get(owner, name);
			// The stored value goes back exactly as the string AppState returned, without parsing.
			result = ReturnValueMessageUtil.createResultMessage(json);
		} catch (AppStateException e) {
			result = ReturnValueMessageUtil.createResultMessage(e, true);
		}

		return result;
	}

	public static String getNames(final String owner) {
		String result;

		try {
			Iterator<String> names = AppState.getNames(owner);
			JSONArray array = new JSONArray();
			// The name iterator is drained into a JSON array and sent as text tagged List of
			// String; an owner with no names gives "[]".
			while(names.hasNext()) {
				array.put(names.next());
			}

			result = ReturnValueMessageUtil.createResultMessage("List", "String", array.toString(), false);
		} catch (AppStateException e) {
			result = ReturnValueMessageUtil.createResultMessage(e, true);
		}

		return result;
	}

	public static String restore(final String owner) {
		String result;

		try {
			AppState.restore(owner);
			result = ReturnValueMessageUtil.createResultMessage();
		} catch (AppStateException e) {
			result = ReturnValueMessageUtil.createResultMessage(e, true);
		}

		return result;
	}

	public static String save(final String owner) {
		String result;

		try {
			AppState.save(owner);
			result = ReturnValueMessageUtil.createResultMessage();
		} catch (AppStateException e) {
			result = ReturnValueMessageUtil.createResultMessage(e, true);
		}

		return result;
	}

	public static String set(final String owner, final String name, final String data) {
		String result;

		try {
			AppState.set(owner, name, data);
			result = ReturnValueMessageUtil.createResultMessage();
		} catch (AppStateException e) {
			result = ReturnValueMessageUtil.createResultMessage(e, true);
		}

		return result;
	}

	public static String unset(final String owner, final String name) {
		String result;

		try {
			AppState.unset(owner, name);
			result = ReturnValueMessageUtil.createResultMessage();
		} catch (AppStateException e) {
			result = ReturnValueMessageUtil.createResultMessage(e, true);
		}

		return result;
	}

	public static class AppStateConflict {

		public static void replace(final String objectId) {
			// Looks up a conflict object retained earlier by AppStateCallbackProxy; an unknown id
			// or an object of another type is silently ignored.
			Object object = ObjectManager.getInstance().getObject(objectId);
			if (object != null && object instanceof galnofen.android.appstate.AppStateConflict) {
				((galnofen.android.appstate.AppStateConflict)object).replace();
			}
		}

		public static void restore(final String objectId) {
			// Same lookup as replace, but it resolves the conflict with restore.
			Object object = ObjectManager.getInstance().getObject(objectId);
			if (object != null && object instanceof galnofen.android.appstate.AppStateConflict) {
				((galnofen.android.appstate.AppStateConflict)object).restore();
			}
		}

	}

}
