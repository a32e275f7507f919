/*
 * Lets Unity register and remove native callbacks through JSON messages. registerCallback makes a
 * new group id, instantiates each listed proxy class with that id and its Unity handler class, and
 * adds or sets the proxy on Galnofen for the listed events. It stores the proxies in ObjectManager
 * under the id and returns the id to Unity. removeCallback takes that id back as objectId, removes
 * each stored proxy from Galnofen for the given events, and drops the group.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import galnofen.android.Galnofen;
import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenCallbackCenterBridge {
	
	public static String addCallback(final String message) {
		return registerCallback(message, false);
	}

	/**
	 * Returns null when the message is not JSON or has no 'interfaces' array; an empty array still
	 * yields a group id with no proxies. replaceCallback chooses Galnofen.setCallback over
	 * addCallback for each proxy.
	 */
	private static String registerCallback(final String message, boolean replaceCallback) {
		Log.d("UnityAndroidBridge", "onMessage :" + message);
		try {
			JSONObject registerMessage = new JSONObject(message);

			// A fresh random id is made on every call, so registering the same message twice
			// creates two separate groups.
			String objectGroupId = UUID.randomUUID().toString();

			JSONArray interfaces = registerMessage.optJSONArray("interfaces");
			// 'events' is optional here. When it is absent, the per-entry registration call throws
			// and is caught, after the proxy has already been added to the list.
			JSONArray events = registerMessage.optJSONArray("events");

			if ( objectGroupId != null && interfaces != null) {
				List<GalnofenCallback> callbackProxies = new ArrayList<GalnofenCallback>();
				try {
					for (int i = 0; i < interfaces.length(); ++i) {
						JSONObject interfaceJSONObj = interfaces.getJSONObject(i);

						// Entries missing either class name are skipped.
						String proxy_class_str = interfaceJSONObj.optString("androidProxyClass", null);
						String handler_class_str = interfaceJSONObj.optString("unityHandlerClass", null);

						if (proxy_class_str != null && handler_class_str != null) {
							try {
								Class<GalnofenCallback> callbackInterface = GalnofenCallback.class;
								Class<?> callbackProxyClass = Class.forName(proxy_class_str);
								if (callbackInterface.isAssignableFrom(callbackProxyClass)) {
									// Proxy classes must be GalnofenCallback types with a public
									// (String, String) constructor. Entries that fail are printed
									// and skipped, and the rest still register.
									Constructor<?> ctor = callbackProxyClass.getConstructor(new Class[] { String.class, String.class });
									GalnofenCallback callbackProxy = (GalnofenCallback) ctor.newInstance(new Object[] { objectGroupId, handler_class_str });
									callbackProxies.add(callbackProxy);

									if (replaceCallback)
										Galnofen.setCallback(callbackProxy, toStringArr(events));
									else
										Galnofen.addCallback(callbackProxy, toStringArr(events));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					// The proxies made above are kept under the group id for removeCallback.
					ObjectManager.getInstance().retainCallbackProxies(objectGroupId, callbackProxies);
					Log.d("UnityAndroidBridge", "callback added, objectGroupId:" +objectGroupId);
					return objectGroupId;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * objectId is the group id that registerCallback returned, and an unknown id finds no list and
	 * returns early. A missing objectId reaches getCallbackProxies as null and gets an empty list,
	 * so nothing is removed, but the release and the log still run.
	 */
	public static void removeCallback(final String message) {
		Log.d("UnityAndroidBridge", "onMessage :" + message);
		try {

			JSONObject deregisterMessage = new JSONObject(message);

			String objectId = deregisterMessage.optString("objectId", null);
			JSONArray events = deregisterMessage.optJSONArray("events");

			List<GalnofenCallback> callbackProxies = ObjectManager.getInstance().getCallbackProxies(objectId);

			if (callbackProxies == null) return;

			// 'events' must be present when the group has proxies, since toStringArr needs an
			// array.
			for (GalnofenCallback galnofenCallback : callbackProxies)
				Galnofen.removeCallback(galnofenCallback,toStringArr(events));

			ObjectManager.getInstance().releaseCallbackProxies(objectId);
			Log.d("UnityAndroidBridge", "callback removed, objectId:" + objectId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static String setCallback(final String message) {
		return registerCallback(message, true);
	}

	/**
	 * Each item is read with optString, which converts non-string values to text. The array must
	 * not be null.
	 */
	private static String[] toStringArr(final JSONArray array) {
		String[] value= new String[array.length()];
		for (int i = 0; i < array.length(); ++i) {
			value[i] = array.optString(i);
		}
		return value;
	}

}
