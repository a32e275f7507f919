/*
 * Forwards Facebook login and logout results to Unity as callback messages named after the method
 * that ran, so Unity tells the two events apart by callback name.
 */
package galnofen.unity.androidbridge.facebook;

import java.util.HashMap;

import galnofen.android.facebook.FacebookSessionCallback;
import galnofen.android.facebook.exception.FacebookSessionException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.ExceptionUtil;
import galnofen.unity.androidbridge.core.util.MethodUtil;

public class FacebookSessionCallbackProxy extends BaseGalnofenCallbackProxy implements FacebookSessionCallback {

    public FacebookSessionCallbackProxy(final String objectGroupId, final String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onFacebookLogin(final FacebookSessionException e) {
        // On success the payload is an empty map; on failure it holds only the fields from
        // ExceptionUtil.toMap, so Unity reads the outcome from whether those fields are present.
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(),
                MethodUtil.getCurrentMethodName(), "IFacebookSessionCallback",
                new HashMap<String, Object>() {{
                    if (e != null) {
                        putAll(ExceptionUtil.toMap(e));
                    }
                }}));
    }

    @Override
    public void onFacebookLogout(final FacebookSessionException e) {
        // Logout follows the same rule: empty payload on success, exception fields on failure.
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(),
                MethodUtil.getCurrentMethodName(), "IFacebookSessionCallback",
                new HashMap<String, Object>() {{
                    if (e != null) {
                        putAll(ExceptionUtil.toMap(e));
                    }
                }}));
    }

}
