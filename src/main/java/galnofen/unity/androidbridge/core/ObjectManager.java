/*
 * Process-wide registry that lets Unity refer to native objects by string ids. Retained objects
 * get random UUID keys and stay reachable until releaseObject is called. Callback proxy lists are
 * kept under the group ids made by GalnofenCallbackCenterBridge. Both maps are ConcurrentHashMaps
 * reached through the single INSTANCE.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * To manage the retained objects.
 *
 */

public class ObjectManager {

    private static ObjectManager INSTANCE = new ObjectManager();

    public static ObjectManager getInstance() {
        return INSTANCE;
    }

    private ConcurrentMap<String, Object> objects
            = new ConcurrentHashMap<String, Object>();
    private ConcurrentMap<String, List<GalnofenCallback>> callbackProxies =
            new ConcurrentHashMap<String, List<GalnofenCallback>>();

    /**
     * Linear scan that matches by identity (==), so an equal but distinct object gets its own id.
     * Returns null when no match is found.
     */
    private String getKeyByValue(Object value) {
        for (String key: objects.keySet()) {
            if (objects.get(key) == value) {
                return key;
            }
        }
        return null;
    }

    private void retainObject(String objectId, Object object) {
        if (objectId != null) {
            objects.put(objectId, object);
        }
    }

    /**
     * Unlike getKeyByValue, containsValue compares with equals. A null argument answers false
     * rather than throwing.
     */
    public boolean containsObject(Object obj) {
    	if (obj != null) {
	        return objects.containsValue(obj);
	    }
	    return false;
	}
	
    /**
     * A null id yields an empty list, but an unknown id yields null, which is the case
     * removeCallback checks for.
     */
    public List<GalnofenCallback> getCallbackProxies(String objectGroupId) {
        if (objectGroupId != null) {
        	return callbackProxies.get(objectGroupId);
        }
        return new ArrayList<GalnofenCallback>();
    }

    public Object getObject(String objectId) {
        if (objectId != null) {
            return objects.get(objectId);
        }

        return null;
    }

    public void releaseCallbackProxies(String objectGroupId) {
        if (objectGroupId != null) {
            callbackProxies.remove(objectGroupId);
        }
    }

    /**
     * Logs even when objectId is null, in which case nothing is removed.
     */
    public void releaseObject(String objectId) {
        if (objectId != null) {
            objects.remove(objectId);
        }
        Log.d(GalnofenBridge.GALNOFEN_UNITY_LOG_TAG, "Object released, objectId = " + objectId);
    }

    public void retainCallbackProxies(String objectGroupId, List<GalnofenCallback> callbackProxies) {
        if (objectGroupId != null) {
            this.callbackProxies.put(objectGroupId, callbackProxies);
        }
    }

    /**
     * Retaining the same instance again returns its existing key rather than a new one; e.g. two
     * calls with one NewAppVersion both return one id. A null object throws
     * IllegalArgumentException.
     */
    public String retainObject(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("object can not be null");
        }

        String key = getKeyByValue(object);
        if (key == null) {
            key = UUID.randomUUID().toString();
            retainObject(key, object);
        }

        return key;
    }

}
