/*
 * Forwards Google +1 button events from the Android side to Unity as callback messages, addressed
 * by the object group id and handler class that BaseGalnofenCallbackProxy holds. A click becomes a
 * message with an empty payload. A load becomes a message carrying the button, serialized against
 * the shared ObjectManager, and is sent only when that button is not already tracked there.
 */
package galnofen.unity.androidbridge.googleplus;

import android.content.Intent;

import com.google.android.gms.plus.PlusOneButton;

import java.util.HashMap;

import galnofen.android.googleplus.GooglePlusOneButtonCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.BridgedObjectUtil;

public class GooglePlusOneButtonCallbackProxy extends BaseGalnofenCallbackProxy
        implements GooglePlusOneButtonCallback {

    public GooglePlusOneButtonCallbackProxy(String objectGroupId,
                                            String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onGooglePlusOneButtonClick(Intent intent) {
        // The Intent argument is not forwarded, so Unity learns only that a click happened.
        GalnofenBridge
                .sendMessageToUnity(UnityMessageFactory.createCallbackMessage(
                        getObjectGroupId(), getHandlerClass(),
                        "onGooglePlusOneButtonClick",
                        "GooglePlusOneButtonCallback",
                        new HashMap<String, Object>()));
    }

    @Override
    public void onGooglePlusOneButtonLoad(final PlusOneButton plusOneButton) {
        // A button already held by ObjectManager produces no message, so a later load of the same
        // instance is silent.
        if (!ObjectManager.getInstance().containsObject(plusOneButton)) {
            GalnofenBridge
                    .sendMessageToUnity(UnityMessageFactory
                            .createCallbackMessage(
                                    getObjectGroupId(),
                                    getHandlerClass(),
                                    "onGooglePlusOneButtonLoad",
                                    "GooglePlusOneButtonCallback",
                                    new HashMap<String, Object>() {
                                        {
                                            // The payload map uses double-brace initialization, an
                                            // anonymous HashMap subclass, which is why
                                            // plusOneButton must be final to be read here.
                                            put("plusOneButton",
                                                    BridgedObjectUtil.toJson(
                                                            ObjectManager
                                                                    .getInstance(),
                                                            plusOneButton));
                                        }
                                    }));
        }
    }

}
