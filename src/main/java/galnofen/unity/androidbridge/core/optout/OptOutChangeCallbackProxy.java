/*
 * Tells Unity that the opt-out state changed. No state is sent: the message holds only the
 * callback name read from the stack ("onOptOutChange"), the interface name and an empty argument
 * map.
 */
package galnofen.unity.androidbridge.core.optout;

import java.util.HashMap;

import galnofen.android.optout.OptOutChangeCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.MethodUtil;

public class OptOutChangeCallbackProxy extends BaseGalnofenCallbackProxy implements OptOutChangeCallback {

    public OptOutChangeCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onOptOutChange() {

        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(
            getObjectGroupId(),
            getHandlerClass(),
            MethodUtil.getCurrentMethodName(),
            "IOptOutChangeCallback",
            new HashMap<String, Object>()
        ));
    }
}
