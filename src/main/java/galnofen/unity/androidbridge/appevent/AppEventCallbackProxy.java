/*
 * Turns app-event callbacks into messages sent to Unity. Each message is addressed by the object
 * group id and handler class held in the base proxy, and carries the callback's method name and
 * the interface name IAppEventCallback.
 */
package galnofen.unity.androidbridge.appevent;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.appevent.AppEventCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.MethodUtil;

import org.json.JSONObject;

public class AppEventCallbackProxy extends BaseGalnofenCallbackProxy implements AppEventCallback {

	public AppEventCallbackProxy(final String objectGroupId, final String handlerClass) {
		super(objectGroupId, handlerClass);
	}
	@Override
	public void onEvent(final String eventName, final Map<String, String> args, final Activity activity) {
		// The Activity argument is not forwarded; only the event name and its arguments travel to
		// Unity.
		GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(),
				getHandlerClass(),
				MethodUtil.getCurrentMethodName(),
				"IAppEventCallback",
				new HashMap<String, Object>() {
                    {
                        put("eventName", eventName);
                        // Null args become an empty JSON object, so the payload always carries an
                        // object.
                        put("args", args == null? new JSONObject() : new JSONObject(args));
                    }
                }));
	}

}
