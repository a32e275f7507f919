/*
 * Relays Facebook API responses to Unity: when the library calls onFacebookApiRespond, the
 * response map, the cargo object and any exception are packed into one callback message and sent
 * through the bridge. The cargo is the JSON the request was issued with, handed back so the Unity
 * side can match the reply to its request.
 */
package galnofen.unity.androidbridge.facebook;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.facebook.FacebookApiCallback;
import galnofen.android.facebook.exception.FacebookApiException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.ExceptionUtil;
import galnofen.unity.androidbridge.core.util.MethodUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookApiCallbackProxy extends BaseGalnofenCallbackProxy implements FacebookApiCallback {

    public FacebookApiCallbackProxy(final String objectGroupId, final String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    private static JSONObject toJson(FacebookApiException e) {
        JSONObject r = new JSONObject();
        try {
            r.put("message", e.toString());
            r.put("requestStatusCode", e.getRequestStatusCode());
            r.put("errorMessage", e.getErrorMessage());
            r.put("errorType", e.getErrorType());
            r.put("errorCode", e.getErrorCode());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return r;
    }

    @Override
    public void onFacebookApiRespond(
            final Map<String, Object> map,
            final JSONObject cargo,
            final FacebookApiException e) {

        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(),
                MethodUtil.getCurrentMethodName(), "IFacebookApiCallback",
                new HashMap<String, Object>() {
                    {
                        // The response map is wrapped as a JSON object under graphObject, while
                        // cargo passes through as the same object.
                        put("graphObject", new JSONObject(map));
                        put("cargo", cargo);
                        // Exception fields are merged into the top level of the payload only on
                        // failure, so a success message holds just graphObject and cargo; a key
                        // from ExceptionUtil.toMap equal to either of those would replace it,
                        // since putAll runs last.
                        if (e != null) {
                            putAll(ExceptionUtil.toMap(e));
                        }
                    }
                }));
    }
}
