/*
 * Forwards the native new-app-version callback to Unity as a JSON callback message. When
 * onNewAppVersionAvailable fires, the NewAppVersion is retained in ObjectManager so Unity can
 * refer back to it by id, and its critical-update flag is copied alongside. UnityMessageFactory
 * then wraps this under the group id and handler class given at construction.
 */
package galnofen.unity.androidbridge.appversioncheck;

import java.util.HashMap;

import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.MethodUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionCheckCallbackProxy extends BaseGalnofenCallbackProxy implements AppVersionCallback {

	public AppVersionCheckCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	/**
	 * Returns null if a put fails, and Unity then receives a null newAppVersion param. Retaining
	 * the same instance twice yields the same id, because retainObject reuses an existing key.
	 */
	private JSONObject toJson(final NewAppVersion newAppVersion){
		JSONObject NewAppVersionObject = null;
		try{
			NewAppVersionObject = new JSONObject();
			NewAppVersionObject.put("objectId",ObjectManager.getInstance().retainObject(newAppVersion));
			NewAppVersionObject.put("isCriticalUpdate", newAppVersion.isCriticalUpdate());
		} catch (JSONException e) {
			e.printStackTrace();
			NewAppVersionObject = null;
		}
		return NewAppVersionObject;
	}
	
	@Override
	public void onNewAppVersionAvailable(final NewAppVersion newAppVersion) {
		GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), MethodUtil.getCurrentMethodName(), "AppVersionCallback",new HashMap<String, Object>(){{
			put("newAppVersion", toJson(newAppVersion));
		}}));
	}

}
