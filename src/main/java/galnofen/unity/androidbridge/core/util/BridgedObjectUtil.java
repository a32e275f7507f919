/*
 * Hands an object to Unity by reference. The object is retained in the given ObjectManager and
 * only its id goes out, as {"objectId": id}; any failure returns null.
 */
package galnofen.unity.androidbridge.core.util;

import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONObject;

public class BridgedObjectUtil {

    public static JSONObject toJson(ObjectManager objectManager,  Object object){

        JSONObject jsonObject = null;

        try {

            String objectId = objectManager.retainObject(object);
            jsonObject = new JSONObject().put("objectId", objectId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
