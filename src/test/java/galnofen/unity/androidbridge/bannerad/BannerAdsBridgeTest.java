/*
 * Drives a banner ad through the Unity bridge from registration to removal and checks each step by
 * the callback messages sent to Unity and by the native view they name. Views are reached through
 * ObjectManager by the objectId in the load callback. The NativeUIView calls take effect only once
 * idle lets queued UI work run, so each is followed by idle before the view is inspected. A second
 * test checks that an event with no registered ad fails with an exception and sends no load.
 */
package galnofen.unity.androidbridge.bannerad;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsBridgeTest {

	/**
	 * Returns the params of the most recent message for the method. idle runs first so that
	 * callbacks posted to the UI thread are counted.
	 */
	private static JSONObject last(String method) throws Exception {
		idle();
		JSONArray found = sent("\"method\":\"" + method + "\"");
		return found.getJSONObject(found.length() - 1).getJSONObject("params");
	}

	@Test
	public void bannerIsLoadedShownHiddenAndRemoved() throws Exception {
		launch("galnofen.unity.androidbridge.bannerad.BannerAdCallbackProxy");
		BannerAdsBridge.registerBannerAd("harvest", "LEADERBOARD");
		BannerAdsBridge.loadBannerAd("harvest", "{\"slot\":\"top\"}");
		assertEquals("LEADERBOARD", last("onBannerAdInit").getJSONObject("bannerAdEvent").getString("bannerSize"));
		JSONObject load = last("onBannerAdLoad");
		assertEquals("top", load.getJSONObject("bannerAdEvent").getJSONObject("cargo").getString("slot"));
		String viewId = load.getJSONObject("bannerAdResponse").getJSONObject("bannerAdView").getString("objectId");
		View view = (View) ObjectManager.getInstance().getObject(viewId);
		// The width must be 728 density-independent pixels scaled by the screen density, within
		// one pixel. At density 1.5 that is 1092 pixels.
		assertEquals(728 * view.getResources().getDisplayMetrics().density, view.getLayoutParams().width, 1);

		GalnofenBridge.NativeUIView.show(viewId, 0, 0);
		idle();
		assertNotNull(view.getParent());
		GalnofenBridge.NativeUIView.hide(viewId);
		idle();
		assertEquals(View.INVISIBLE, view.getVisibility());
		GalnofenBridge.NativeUIView.show(viewId, 0, 0);
		idle();
		view.performClick();
		// Clicking the shown banner must start an activity for the ad's link and then report a
		// dismiss for the event.
		assertEquals("http://games.example/prettypet/seeds", shadowOf(UnityPlayer.currentActivity).getNextStartedActivity().getDataString());
		assertEquals("harvest", last("onBannerAdDismiss").getJSONObject("bannerAdEvent").getString("event"));
		GalnofenBridge.NativeUIView.remove(viewId);
		idle();
		assertNull(view.getParent());

		// Unity's thread removes the shown ad twice before the UI thread runs either removal.
		GalnofenBridge.NativeUIView.show(viewId, 0, 0);
		idle();
		// Wraps the same view in a fresh response retained under a new id, so the bridge's
		// response remove path can be called on the shown view.
		final String responseId = ObjectManager.getInstance().retainObject(new galnofen.android.bannerad.BannerAdResponse(view));
		Thread unity = new Thread(new Runnable() {
			@Override
			public void run() {
				BannerAdsBridge.BannerAdResponse.remove(responseId);
				BannerAdsBridge.BannerAdResponse.remove(responseId);
			}
		});
		unity.start();
		unity.join();
		idle();
		assertNull(view.getParent());

		// A second load for the same event must serve the next ad in rotation, found through the
		// objectId of the latest load callback.
		BannerAdsBridge.loadBannerAd("harvest", "{}");
		String nextId = last("onBannerAdLoad").getJSONObject("bannerAdResponse").getJSONObject("bannerAdView").getString("objectId");
		assertEquals("the next ad in turn", "Golden watering can", ((TextView) ObjectManager.getInstance().getObject(nextId)).getText().toString());
	}

	@Test
	public void eventWithoutAdsFails() throws Exception {
		launch("galnofen.unity.androidbridge.bannerad.BannerAdCallbackProxy");
		BannerAdsBridge.loadBannerAd("nowhere", "{}");
		JSONObject fail = last("onBannerAdFail");
		assertEquals("nowhere", fail.getJSONObject("bannerAdEvent").getString("event"));
		assertEquals("BannerAdException", fail.getJSONObject("exception").getString("name"));
		assertEquals(0, sent("onBannerAdLoad").length());
	}
}
