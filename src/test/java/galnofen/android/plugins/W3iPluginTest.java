/*
 * Checks the NativeX plugin inside the Galnofen SDK. It covers earning actions from events,
 * redeeming them as products at resume, passing on the install referrer, and opening the offer
 * wall and featured dialog as takeovers. setUp restarts the NativeX server for each test and keeps
 * it, so the tests can inspect the actions, sessions and devices it recorded. Waits go through
 * NativeX.await with small callables, either for a session or for a given message to Unity.
 */
package galnofen.android.plugins;

import static com.nativex.NativeX.await;
import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.nativex.NativeX;
import com.nativex.monetization.activities.WebOfferwallActivity;
import com.nativex.monetization.manager.SessionManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import galnofen.android.Galnofen;
import galnofen.unity.androidbridge.GalnofenUnityPlayerActivity;
import galnofen.unity.androidbridge.appevent.AppEventsBridge;
import galnofen.unity.androidbridge.takeover.TakeoversBridge;
import server.NativeXServer;

@RunWith(RobolectricTestRunner.class)
public class W3iPluginTest {

	private NativeXServer server;

	/** The NativeX SDK as in a new process, nothing earned yet. */
	@Before
	public void setUp() throws Exception {
		// NativeX.start returns the server whose recorded data the tests read.
		server = NativeX.start();
	}

	/** Waits for the session that the Unity activity opened at launch. */
	private static void awaitSession() throws Exception {
		// Launch opens the session asynchronously; the takeover tests wait for it before loading a
		// takeover.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SessionManager.hasSession();
			}
		});
	}

	private static Callable<Boolean> sentTo(final String part) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// sent rereads UnityPlayer.messages on each poll.
				return sent(part).length() > 0;
			}
		};
	}

	@Test
	public void anEventsEarningsAreRedeemedAtResumeAsTheDefaultProduct() throws Exception {
		launch("galnofen.unity.androidbridge.virtualstore.ProductGalnofenMessageCallbackProxy");
		// Actions already recorded are skipped, so the action at this index is the harvest
		// event's.
		final int actions = server.actions.size();
		AppEventsBridge.report("harvest");
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.actions.size() > actions;
			}
		});
		// The harvest event is sent as action id 5.
		assertEquals(5, server.actions.get(actions).getInt("ActionId"));

		// A resume redeems what was earned.
		Robolectric.buildActivity(GalnofenUnityPlayerActivity.class).setup();
		await(sentTo("onProductMessageReceive"));
		// The SDK's session id keys the server's session record, which must carry the install id
		// as PublisherUserId.
		JSONObject session = server.sessions.get(SessionManager.getSessionId());
		assertEquals(Galnofen.getInstance().getGalnofenContext().getDeviceId().getInstallId(), session.getString("PublisherUserId"));
		JSONObject message = sent("onProductMessageReceive").getJSONObject(0).getJSONObject("params").getJSONObject("productMessage");
		assertEquals("w3i", message.getString("source"));
		JSONObject bundle = message.getJSONArray("productPackageBundles").getJSONObject(0);
		// The redemption arrives as one bundle of the default product and its amount.
		assertEquals("gem 30", bundle.getJSONObject("product").getString("productId") + " " + bundle.getInt("quantity"));
	}

	@Test
	public void anInstallReferrerGoesOutWithTheNextAppRun() throws Exception {
		launch();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=pondpuzzles"));
		idle();
		// One full activity run, then a fresh create; the referrer must reach the device record
		// once that next run begins.
		Robolectric.buildActivity(GalnofenUnityPlayerActivity.class).setup().pause().stop().destroy();
		Robolectric.buildActivity(GalnofenUnityPlayerActivity.class).create();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// containsKey guards the get, which would return null for a device not yet
				// registered.
				return server.devices.containsKey("android-1") && "utm_source=pondpuzzles".equals(server.devices.get("android-1").optString("Referrer"));
			}
		});
	}

	@Test
	public void theOffersTakeoverOpensTheWebOfferWallAndIsDismissedWhenItCloses() throws Exception {
		launch("galnofen.unity.androidbridge.takeover.TakeoverCallbackProxy");
		awaitSession();
		TakeoversBridge.loadTakeover("offers", "{}");
		// The offer wall intent has been started by the time onTakeoverLoad reaches Unity.
		await(sentTo("onTakeoverLoad"));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<WebOfferwallActivity> wall = Robolectric.buildActivity(WebOfferwallActivity.class, started).setup();
		WebView page = (WebView) wall.get().findViewById(WebOfferwallActivity.LAYOUT_WEBVIEW_ID);
		// The page URL points at the local server and carries the current session id.
		assertEquals("http://127.0.0.1:" + NativeXServer.PORT + "/AfppApi/WebOfferwall.aspx?SessionId=" + SessionManager.getSessionId(),
				shadowOf(page).getLastLoadedUrl());
		assertEquals(0, sent("onTakeoverDismiss").length());
		wall.pause().stop().destroy();
		// idleFor moves the main looper's clock forward two seconds and runs the delayed tasks due
		// in that time, which includes the dismiss callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("offers", sent("onTakeoverDismiss").getJSONObject(0).getJSONObject("params").getJSONObject("takeoverEvent").getString("event"));
	}

	@Test
	public void theFeaturedTakeoverStraightAfterLaunchShowsTheDialogAndIsDismissedWhenItCloses() throws Exception {
		launch("galnofen.unity.androidbridge.takeover.TakeoverCallbackProxy");
		awaitSession();
		TakeoversBridge.loadTakeover("featured", "{}");
		// Taken straight after loadTakeover, with no idle in between.
		Dialog dialog = NativeX.featuredDialog();
		assertEquals(0, sent("onTakeoverDismiss").length() + sent("onTakeoverFail").length());
		ArrayList<View> close = new ArrayList<View>();
		// The close control is found by its content description, not by its visible text.
		dialog.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		close.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("featured", sent("onTakeoverDismiss").getJSONObject(0).getJSONObject("params").getJSONObject("takeoverEvent").getString("event"));
	}
}
