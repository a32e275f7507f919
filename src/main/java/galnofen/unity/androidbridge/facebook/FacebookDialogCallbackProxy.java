/*
 * Relays the result of a Facebook dialog to Unity as one callback message holding the dialog's
 * returned values, the cargo object given when the dialog was opened, and any exception fields.
 * The values Bundle is turned into JSON first so it can travel inside the message.
 */
package galnofen.unity.androidbridge.facebook;

import android.os.Bundle;

import java.util.HashMap;

import galnofen.android.facebook.FacebookDialogCallback;
import galnofen.android.facebook.exception.FacebookDialogException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.ExceptionUtil;
import galnofen.unity.androidbridge.core.util.MethodUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDialogCallbackProxy extends BaseGalnofenCallbackProxy implements FacebookDialogCallback {

    public FacebookDialogCallbackProxy(final String objectGroupId, final String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    /**
     * Copies each Bundle entry into a JSON object as it is; a null Bundle gives {}, and an entry
     * that put rejects is logged and skipped while the remaining entries are still copied.
     */
    private static JSONObject toJson(Bundle data) {
        JSONObject json = new JSONObject();
        if (data != null) {
            for (String key : data.keySet()) {
                try {
                    json.put(key, data.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    @Override
    public void onFacebookDialogRespond(
            final Bundle data,
            final JSONObject cargo,
            final FacebookDialogException e) {

        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(),
                MethodUtil.getCurrentMethodName(), "FacebookDialogCallbackProxy",
                new HashMap<String, Object>() {
                    {
                        put("value", toJson(data));
                        put("cargo", cargo);
                        // Exception fields are merged at the top level only when the dialog
                        // reported a failure.
                        if (e != null) {
                            putAll(ExceptionUtil.toMap(e));
                        }
                    }
                }));
    }

}
