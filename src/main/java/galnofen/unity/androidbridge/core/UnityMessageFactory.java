/*
 * Builds the two JSON envelopes sent to Unity: 'api' messages for API handler results and
 * 'callback' messages for callback proxies. Each envelope carries a 'type' field naming its kind,
 * plus the method and the ids the receiving side needs.
 */
package galnofen.unity.androidbridge.core;

import java.util.List;
import java.util.Map;

import galnofen.android.GalnofenException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessageFactory {

    /**
     * Only the message text of each exception goes into the 'exceptions' array, and a null list
     * leaves the key out entirely, as handleResponse relies on. A failed put is printed, and the
     * partial object is returned.
     */
    public static JSONObject createApiMessage(final String apiMethod,
                                              final String handlerMethod, final JSONObject payload,
                                              List<GalnofenException> exceptions) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("type", "api");
            jsonMessage.put("apiMethod", apiMethod);
            jsonMessage.put("method", handlerMethod);
            jsonMessage.put("apiPayload", payload);
            if (exceptions != null) {
                JSONArray jsonArray = new JSONArray();
                for (Exception e : exceptions) {
                    jsonArray.put(e.getMessage());
                }
                jsonMessage.put("exceptions", jsonArray);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonMessage;
    }

    /**
     * argsDict becomes the 'params' object, so JSONObject values placed there, such as serialized
     * events, stay nested objects. callbackName is the interface label, such as
     * 'IBannerAdCallback'.
     */
    public static JSONObject createCallbackMessage(final String objectGroupId, final String handlerClass, final String method, final String callbackName, Map<String, Object> argsDict) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("type", "callback");
            jsonMessage.put("objectGroupId", objectGroupId);
            jsonMessage.put("method", method);

            jsonMessage.put("interface", callbackName);
            jsonMessage.put("handler", handlerClass);
            jsonMessage.put("params", new JSONObject(argsDict));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonMessage;
    }
}
