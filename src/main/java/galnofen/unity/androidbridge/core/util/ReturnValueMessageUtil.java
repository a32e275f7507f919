package galnofen.unity.androidbridge.core.util;

import galnofen.android.GalnofenException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The result strings returned to C#: {"error": false} on success, with "type" and "value" when
 * there is a value ("genericType" for the elements of a list), or {"error": true, "exception":
 * {"name", "reason"}}.
 */
public class ReturnValueMessageUtil {

    public static String createResultMessage() {
        return toMessage(false, null, null, null, null);
    }

    public static String createResultMessage(Object value) {
        // value must not be null; type is its simple class name, e.g. "String" for a String.
        return toMessage(false, value.getClass().getSimpleName(), null, value, null);
    }

    /** valueJson is the value as JSON text. */
    public static String createResultMessage(String type, String genericType, String valueJson, boolean error) {
        Object value;
        try {
            // Text that isn't valid JSON, e.g. a bare word, is sent as a plain string.
            value = new JSONTokener(valueJson).nextValue();
        } catch (JSONException e) {
            value = valueJson;
        }
        return toMessage(error, type, genericType, value, null);
    }

    public static String createResultMessage(GalnofenException e, boolean error) {
        return toMessage(error, null, null, null, e);
    }

    private static String toMessage(boolean error, String type, String genericType, Object value, GalnofenException e) {
        JSONObject message = new JSONObject(ExceptionUtil.toMap(e));
        try {
            message.put("error", error);
            // put with a null value removes the key, so an absent type, genericType or value
            // leaves no key.
            message.put("type", type);
            message.put("genericType", genericType);
            message.put("value", value);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return message.toString();
    }
}
