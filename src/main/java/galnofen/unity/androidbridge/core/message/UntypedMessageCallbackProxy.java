/*
 * Follows the same flow as the text-message proxy, for messages of any type: retain the message,
 * serialise it with its objectId, and send it under the key "message" to the configured Unity
 * handler.
 */
package galnofen.unity.androidbridge.core.message;

import java.util.HashMap;

import galnofen.android.message.Message;
import galnofen.android.message.UntypedMessageCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;

public class UntypedMessageCallbackProxy extends BaseGalnofenCallbackProxy implements UntypedMessageCallback {

    public UntypedMessageCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onUntypedMessageReceive(final Message message) {

        // The objectId lets later calls from Unity look this same message up again in
        // ObjectManager.
        final String objectId = ObjectManager.getInstance().retainObject(message);

        // The method name is a literal here, not read from the stack, so renaming the Java method
        // leaves the Unity callback name unchanged.
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(
            getObjectGroupId(),
            getHandlerClass(),
            "onUntypedMessageReceive",
            "UntypedMessageCallback",
            new HashMap<String, Object>() {{
                try {
                    put("message",  MessageJsonHelper.toJson(message).put("objectId", objectId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }}
        ));
    }
}
