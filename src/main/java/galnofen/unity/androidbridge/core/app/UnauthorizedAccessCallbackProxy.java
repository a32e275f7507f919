/*
 * Turns an access-denied notification into a Unity callback message with no payload, tagged with
 * the method name and the interface name the Unity side expects.
 */
package galnofen.unity.androidbridge.core.app;

import java.util.HashMap;

import galnofen.android.app.UnauthorizedAccessCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.MethodUtil;

/**
 * Forwards an access-denied event from Galnofen to the Unity handler named by objectGroupId and
 * handlerClass.
 */
public class UnauthorizedAccessCallbackProxy extends BaseGalnofenCallbackProxy implements UnauthorizedAccessCallback {

    public UnauthorizedAccessCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onAccessDeny() {
        // An empty map is still passed, so Unity gets a callback with no arguments rather than a
        // missing argument map; the name "onAccessDeny" is read from the stack.
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(
            getObjectGroupId(),
            getHandlerClass(),
            MethodUtil.getCurrentMethodName(),
            "IUnauthorizedAccessCallback",
            new HashMap<String, Object>()
        ));
    }
}
