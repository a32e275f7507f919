/*
 * Relays Google+ login and logout results to Unity as callback messages for the stored object
 * group and handler class. Both handlers build the same payload. It is empty when no
 * GooglePlusSessionException was passed, or holds the entries from ExceptionUtil.toMap when one
 * was.
 */
package galnofen.unity.androidbridge.googleplus;

import java.util.HashMap;

import galnofen.android.googleplus.GooglePlusSessionCallback;
import galnofen.android.googleplus.exception.GooglePlusSessionException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.ExceptionUtil;
import galnofen.unity.androidbridge.core.util.MethodUtil;

public class GooglePlusSessionCallbackProxy extends BaseGalnofenCallbackProxy
        implements GooglePlusSessionCallback {

    public GooglePlusSessionCallbackProxy(String objectGroupId,
                                          String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onGooglePlusLogin(final GooglePlusSessionException e) {
        // The callback name is taken from MethodUtil.getCurrentMethodName rather than written as a
        // literal string, as the +1 proxy does.
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(), getHandlerClass(), MethodUtil
                        .getCurrentMethodName(), "GooglePlusSessionCallback",
                new HashMap<String, Object>() {
                    {
                        // e is final so the anonymous HashMap initializer can read it; a null e
                        // leaves the payload empty.
                        if (e != null) {
                            putAll(ExceptionUtil.toMap(e));
                        }
                    }
                }));
    }

    @Override
    public void onGooglePlusLogout(final GooglePlusSessionException e) {
        // The payload has the same shape as in onGooglePlusLogin; only the reported method name
        // differs.
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(), getHandlerClass(), MethodUtil
                        .getCurrentMethodName(), "GooglePlusSessionCallback",
                new HashMap<String, Object>() {
                    {
                        if (e != null) {
                            putAll(ExceptionUtil.toMap(e));
                        }
                    }
                }));
    }
}
