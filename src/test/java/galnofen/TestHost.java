package galnofen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import galnofen.unity.androidbridge.GalnofenUnityPlayerActivity;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;
import server.GalnofenServer;

/** Plays Unity for the tests: launches the Unity activity with callback proxies registered as it starts. */
public class TestHost {

	/** Launches the Unity activity, registering the given proxy classes while the SDK boots; returns the group id. */
	public static String launch(String... proxyClasses) throws Exception {
		GalnofenServer.start();
		// The message list is shared with the threads that send to Unity, so clearing and reading
		// both lock on it.
		synchronized (UnityPlayer.messages) {
			// Cleared so that sent() only finds messages from this launch.
			UnityPlayer.messages.clear();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(GalnofenUnityPlayerActivity.class).create();
		// Registered between create and the remaining lifecycle steps, so the proxies are in place
		// before start and resume run. With no classes, nothing is registered and null is
		// returned.
		String groupId = proxyClasses.length > 0 ? GalnofenCallbackCenterBridge.addCallback(register(proxyClasses)) : null;
		controller.start().postCreate(null).resume().visible();
		idle();
		return groupId;
	}

	/**
	 * Builds the registration JSON: one interface per proxy class, each handled by "Handler", and
	 * an empty events list.
	 */
	public static String register(String... proxyClasses) throws JSONException {
		JSONArray interfaces = new JSONArray();
		for (String proxyClass : proxyClasses) {
			interfaces.put(new JSONObject().put("androidProxyClass", proxyClass).put("unityHandlerClass", "Handler"));
		}
		return new JSONObject().put("interfaces", interfaces).put("events", new JSONArray()).toString();
	}

	/** Idles the main looper until background work has been quiet for a while. */
	public static void idle() throws InterruptedException {
		// Returns only after 8 checks in a row, about 200 ms, find the looper idle. Any pending
		// work runs and restarts the count.
		for (int quiet = 0; quiet < 8; quiet++) {
			Thread.sleep(25);
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = 0;
			}
		}
	}

	/** The messages sent to Unity whose text holds the given part, as JSON. */
	public static JSONArray sent(String part) throws JSONException {
		JSONArray found = new JSONArray();
		synchronized (UnityPlayer.messages) {
			for (String message : UnityPlayer.messages) {
				if (message.contains(part)) {
					// The JSON payload starts after the first ": ". Text before it is dropped.
					found.put(new JSONObject(message.substring(message.indexOf(": ") + 2)));
				}
			}
		}
		return found;
	}
}
