/*
 * Converts a Galnofen exception into the argument map for a Unity callback. The key "exception"
 * holds the simple class name and the message, and a null exception gives an empty map.
 */
package galnofen.unity.androidbridge.core.util;

import java.util.HashMap;

import galnofen.android.GalnofenException;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionUtil {

    public static HashMap<String, Object> toMap(GalnofenException ex){

        HashMap<String, Object> returnMap = new HashMap<>();

        if(ex != null) {

            JSONObject exceptionJson = new JSONObject();

            try {
                exceptionJson.put("name", ex.getClass().getSimpleName());
                // A null message removes the key, so "reason" may be absent.
                exceptionJson.put("reason", ex.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            returnMap.put("exception", exceptionJson);
        }

        return returnMap;
    }
}
