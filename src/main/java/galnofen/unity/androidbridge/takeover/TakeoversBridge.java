package galnofen.unity.androidbridge.takeover;

import com.unity3d.player.UnityPlayer;

import galnofen.android.takeover.Takeovers;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeoversBridge
{
	/**
	 * Static, so the choice holds for every later load until it is changed.
	 */
	private static boolean showBuiltinUI = true;

	/**
	 * Read by TakeoverCallbackProxy when a takeover loads: true asks the network to show its own
	 * view.
	 */
	public static boolean isShowBuiltinUI() {
		return showBuiltinUI;
	}

	public static void setShowBuiltinUI(boolean show) {
		showBuiltinUI = show;
	}

	/**
	 * The load runs on the UI thread. Invalid cargo JSON is printed, and no load happens.
	 */
	public static void loadTakeover(final String event, final String cargo) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// currentActivity is read again inside the Runnable, at the time the load
					// runs.
					Takeovers.loadTakeover(event, new JSONObject(cargo), UnityPlayer.currentActivity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
