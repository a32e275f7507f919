/*
 * Forwards the crash-report library's previous-session-crash notification to Unity as a callback
 * message, tagged with the group id and handler class given at construction.
 */
package galnofen.unity.androidbridge.crashreport;

import java.util.HashMap;

import galnofen.android.crashreport.CrashReportCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.MethodUtil;

public class CrashReportCallbackProxy extends BaseGalnofenCallbackProxy implements CrashReportCallback {

    public CrashReportCallbackProxy(final String objectGroupId, final String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onPreviousSessionCrash() {
        // The running method's name becomes the callback name, and the payload is an empty map
        // because this notification carries no data.
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(),
                MethodUtil.getCurrentMethodName(), "ICrashReportCallback",
                new HashMap<String, Object>()));
    }
}
