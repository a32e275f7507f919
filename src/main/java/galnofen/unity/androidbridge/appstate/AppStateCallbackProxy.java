/*
 * Forwards app-state callbacks to Unity as messages tagged IAppStateCallback, using the object
 * group id and handler class from the base proxy and the current method name. Backup and restore
 * messages carry the owner plus, on failure, the exception's fields merged flat into the same
 * payload. Conflicts are turned into JSON, and the conflict object is retained in ObjectManager so
 * Unity can later resolve it by id.
 */
package galnofen.unity.androidbridge.appstate;

import java.util.HashMap;

import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appstate.exception.AppStateBackupException;
import galnofen.android.appstate.exception.AppStateRestoreException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.ExceptionUtil;
import galnofen.unity.androidbridge.core.util.MethodUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStateCallbackProxy	extends BaseGalnofenCallbackProxy
									implements AppStateCallback {

	public AppStateCallbackProxy(final String objectGroupId, final String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	private JSONObject toJson(AppStateConflict conflict) {
		JSONObject json = new JSONObject();
		try {
			json.put("deviceName", conflict.getDeviceName());
			json.put("hasData", conflict.hasData());
			// The last-modified time is sent as the number from getTime(), not as a date object.
			json.put("lastModified", conflict.getLastModified().getTime());
			json.put("data", conflict.getData());
			// Retaining the conflict is what lets AppStateBridge.AppStateConflict.replace or
			// restore find it later by this id.
			json.put("objectId", ObjectManager.getInstance().retainObject(conflict));
		} catch (JSONException e) {
			// On a JSON error the whole conflict becomes null, so Unity receives appStateConflict
			// as null.
			json = null;
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public void onAppStateBackup(final String owner, final AppStateBackupException exception) {
		GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(),
				getHandlerClass(),
				MethodUtil.getCurrentMethodName(),
				"IAppStateCallback",
				new HashMap<String, Object>() {{
					put("owner", owner);
					// A null exception means success, so only the owner is sent.
					if (exception != null) {
						putAll(ExceptionUtil.toMap(exception));
					}
				}}));
	}

	@Override
	public void onAppStateConflict(final String owner, final AppStateConflict conflict) {
		GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(),
				getHandlerClass(),
				MethodUtil.getCurrentMethodName(),
				"IAppStateCallback",
				new HashMap<String, Object>() {{
					put("owner", owner);
					put("appStateConflict", toJson(conflict));
				}}));
	}

	@Override
	public void onAppStateRestore(final String owner, final AppStateRestoreException exception) {
		GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(),
				getHandlerClass(),
				MethodUtil.getCurrentMethodName(),
				"IAppStateCallback",
				new HashMap<String, Object>() {{
					put("owner", owner);
					if (exception != null) {
						putAll(ExceptionUtil.toMap(exception));
					}
				}}));
	}

}
