/*
 * Forwards each received text message to Unity. The message is first retained in ObjectManager so
 * Unity can refer back to it by the returned objectId. It is then serialised by MessageJsonHelper
 * with that id added and sent under the key "textMessage".
 */
package galnofen.unity.androidbridge.core.message;

import java.util.HashMap;

import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;

public class TextMessageCallbackProxy extends BaseGalnofenCallbackProxy implements TextMessageCallback {

    public TextMessageCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onTextMessageReceive(final TextMessage message) {

        // Retained before sending, so the id already resolves when Unity handles the callback.
        final String objectId = ObjectManager.getInstance().retainObject(message);

        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(
            getObjectGroupId(),
            getHandlerClass(),
            "onTextMessageReceive",
            "TextMessageCallback",
            new HashMap<String, Object>() {{
                try {
                    // If adding the id throws, this key is never put and Unity receives an empty
                    // argument map.
                    put("textMessage",  MessageJsonHelper.toJson(message).put("objectId", objectId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }}
        ));
    }
}
