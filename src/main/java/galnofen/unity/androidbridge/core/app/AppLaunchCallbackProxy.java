/*
 * Relays each launch event from the Galnofen app callback to Unity. onAppLaunch packs the three
 * launch values into a map and passes it to UnityMessageFactory, together with the stored object
 * group id, the handler class and the interface name. GalnofenBridge then sends the result.
 */
package galnofen.unity.androidbridge.core.app;

import java.util.HashMap;

import galnofen.android.app.AppLaunchCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.MethodUtil;

public class AppLaunchCallbackProxy extends BaseGalnofenCallbackProxy implements AppLaunchCallback {

    public AppLaunchCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onAppLaunch(final long lastLaunchTs, final long totalLaunches, final boolean isNewDay) {
        // The method name is read from the call stack, so it is "onAppLaunch" here; renaming this
        // method changes the callback name Unity receives.
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(
            getObjectGroupId(),
            getHandlerClass(),
            MethodUtil.getCurrentMethodName(),
            "IAppLaunchCallback",
            new HashMap<String, Object>() {{
                try {
                    put("lastLaunchTs", lastLaunchTs);
                    put("totalLaunches", totalLaunches);
                    put("isNewDay", isNewDay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }}
        ));
    }
}
