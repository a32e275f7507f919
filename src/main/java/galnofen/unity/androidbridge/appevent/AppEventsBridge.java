/*
 * Static entry points that report app events from Unity against the current Unity activity.
 */
package galnofen.unity.androidbridge.appevent;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import galnofen.android.appevent.AppEvents;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEventsBridge {

	public static void report(final String eventName) {
		AppEvents.report(eventName, UnityPlayer.currentActivity);
	}

	public static void report(final String eventName, final String args) {
		try {
			JSONObject json = new JSONObject(args);
			HashMap<String, String> map = new HashMap<String, String>();
			for (Iterator<String> iter = json.keys(); iter.hasNext();) {
				String key = iter.next();
				// optString makes every value a string; for example {"level":3} becomes level
				// mapped to "3".
				map.put(key, json.optString(key));
			}

			AppEvents.report(eventName, map, UnityPlayer.currentActivity);
		} catch (JSONException e) {
			// With malformed args JSON only the stack trace is printed, and the event is not
			// reported.
			e.printStackTrace();
		}
	}

}
