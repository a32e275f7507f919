package galnofen.unity.androidbridge.core;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.register;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galnofen.unity.androidbridge.core.ui.NativeUIViewBridge;
import server.GalnofenServer;

@RunWith(RobolectricTestRunner.class)
public class CoreBridgeTest {

	private static final String OPT_OUT = "galnofen.unity.androidbridge.core.optout.OptOutChangeCallbackProxy";

	@Test
	public void removeCallbackStopsDelivery() throws Exception {
		launch(OPT_OUT);
		// A second proxy of the same class beside the one launch registered, so one opt-out change
		// reaches Unity twice: count 2.
		String second = GalnofenCallbackCenterBridge.addCallback(register(OPT_OUT));
		GalnofenBridge.setOptOutUsageTracking(true);
		assertEquals(2, sent("onOptOutChange").length());

		// Removed by objectId. Only the launch proxy is left, so the next change adds one: 2 to 3.
		GalnofenCallbackCenterBridge.removeCallback(new JSONObject().put("objectId", second).put("events", new org.json.JSONArray()).toString());
		GalnofenBridge.setOptOutUsageTracking(false);
		assertEquals(3, sent("onOptOutChange").length());

		// If setCallback added instead of replacing, this change would add two, not one.
		GalnofenCallbackCenterBridge.setCallback(register(OPT_OUT));
		GalnofenBridge.setOptOutAdTracking(true);
		assertEquals("setCallback replaces the proxy of its class", 4, sent("onOptOutChange").length());
	}

	@Test
	public void queriesAnswerFromTheInitReplyAndTheDevice() throws Exception {
		// Launch with no proxies: cargo and location come from the init reply, the id and opt-outs
		// from the device.
		launch();
		assertTrue(GalnofenBridge.isReady());
		assertEquals(100, new JSONObject(GalnofenBridge.getCargo()).getInt("welcomeBonus"));
		assertEquals("Loopback", new JSONObject(GalnofenBridge.getGeoIPLocation()).getJSONObject("GeoIPLocation").getString("city"));
		JSONObject deviceId = new JSONObject(GalnofenBridge.getDeviceId());
		// The install id must stay the same from one call to the next.
		assertEquals(deviceId.getString("installId"), new JSONObject(GalnofenBridge.getDeviceId()).getString("installId"));
		GalnofenBridge.setOptOutLocationTracking(true);
		JSONObject optOut = new JSONObject(GalnofenBridge.getOptOut());
		assertTrue(optOut.getBoolean("locationTracking"));
		assertFalse(optOut.getBoolean("adTracking"));
	}

	@Test
	public void apiRepliesReachTheRegisteredHandler() throws Exception {
		launch();
		// Each handler is registered before its call. Replies are told apart by apiMethod.
		GalnofenBridge.registerApiHanlder("echo");
		GalnofenBridge.registerApiHanlder("saveScore");
		GalnofenBridge.executeApi("echo", "{\"score\":42}");
		GalnofenBridge.executeApi("saveScore", "{\"score\":42}");
		// Same method with a payload that is not JSON; it must add no second echo reply.
		GalnofenBridge.executeApi("echo", "score=42");
		idle();
		JSONObject response = sent("\"apiMethod\":\"echo\"").getJSONObject(0);
		assertEquals("handleResponse", response.getString("method"));
		assertEquals(42, response.getJSONObject("apiPayload").getJSONObject("echo").getInt("score"));
		assertEquals("a payload that is not JSON sends nothing", 1, sent("\"apiMethod\":\"echo\"").length());
		JSONObject failure = sent("\"apiMethod\":\"saveScore\"").getJSONObject(0);
		assertEquals("handleFailure", failure.getString("method"));
		assertEquals("Unknown API method: saveScore", failure.getJSONArray("exceptions").getString(0));
	}

	@Test
	public void nativeViewsAreShownPlacedHiddenAndRemoved() throws Exception {
		launch();
		View view = new View(UnityPlayer.currentActivity);
		view.setLayoutParams(new ViewGroup.LayoutParams(50, 20));
		String id = ObjectManager.getInstance().retainObject(view);

		// With x 10 and y 20 the view is aligned to the parent's bottom with bottomMargin 20, so y
		// counts up from the bottom edge.
		NativeUIViewBridge.show(id, 10, 20);
		idle();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(20, params.bottomMargin);
		assertEquals(View.VISIBLE, view.getVisibility());

		// Both calls are queued before idle() and applied in order: the new top position is kept
		// and the view ends invisible.
		GalnofenBridge.NativeUIView.show(id, "TOP_CENTER");
		GalnofenBridge.NativeUIView.hide(id);
		idle();
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(View.INVISIBLE, view.getVisibility());

		NativeUIViewBridge.remove(id);
		idle();
		assertNull(view.getParent());
		ObjectManager.getInstance().releaseObject(id);
		// Showing an id after releaseObject leaves the view detached.
		GalnofenBridge.NativeUIView.show(id, 0, 0);
		idle();
		assertNull("a released view is not shown", view.getParent());

		// Views built in code without layout params wrap their content.
		View centered = new View(UnityPlayer.currentActivity);
		View placed = new View(UnityPlayer.currentActivity);
		// Neither view has layout params, one placed by name and one by offsets; both must get
		// WRAP_CONTENT.
		NativeUIViewBridge.show(ObjectManager.getInstance().retainObject(centered), NativeUIViewBridge.UIPosition.BOTTOM_CENTER);
		NativeUIViewBridge.show(ObjectManager.getInstance().retainObject(placed), 10, 20);
		idle();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, centered.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, placed.getLayoutParams().width);
	}

	@Test
	public void inboxMessagesAndLaunchCountsReachUnity() throws Exception {
		launch("galnofen.unity.androidbridge.core.message.TextMessageCallbackProxy",
				"galnofen.unity.androidbridge.core.message.UntypedMessageCallbackProxy",
				"galnofen.unity.androidbridge.core.app.AppLaunchCallbackProxy");
		JSONObject text = sent("onTextMessageReceive").getJSONObject(0).getJSONObject("params").getJSONObject("textMessage");
		assertEquals("TEXT", text.getString("msgType"));
		assertEquals("Welcome to the orchard!", GalnofenBridge.TextMessage.getText(text.getString("objectId"), "inbox"));
		JSONObject untyped = sent("onUntypedMessageReceive").getJSONObject(0).getJSONObject("params").getJSONObject("message");
		assertEquals("spring.json", untyped.getJSONObject("attachment").getString("fileName"));
		JSONObject launch = sent("onAppLaunch").getJSONObject(0).getJSONObject("params");
		assertEquals(1, launch.getInt("totalLaunches"));
		assertTrue(launch.getBoolean("isNewDay"));
	}

	@Test
	public void refusedKeyIsToldToUnity() throws Exception {
		GalnofenServer server = GalnofenServer.start();
		// With the app gone from the server's table, launch with this key is refused. The finally
		// block puts it back even when an assertion fails.
		Object app = server.apps.remove("YOUR_GALNOFEN_API_KEY");
		try {
			launch("galnofen.unity.androidbridge.core.app.UnauthorizedAccessCallbackProxy");
			assertEquals(1, sent("onAccessDeny").length());
			assertFalse(GalnofenBridge.isReady());
		} finally {
			server.apps.put("YOUR_GALNOFEN_API_KEY", app);
		}
	}
}
