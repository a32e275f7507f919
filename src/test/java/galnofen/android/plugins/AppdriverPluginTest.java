/*
 * Checks that the AppDriver plugin registers the site at startup, tracks events and paid
 * purchases, follows envars changes, and opens its promotion screen as a takeover. setUp marks
 * where this test's tracking events start on the AppDriver server, and event polls from that mark
 * for about five seconds. unpaid resets the billing flag after each test, so a paid purchase does
 * not carry into the next test.
 */
package galnofen.android.plugins;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import billing.GooglePlayBilling;

import net.jalnedor.appdriver.sdk.AppDriverPromotionActivity;

import org.json.JSONObject;
import org.junit.After;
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
import galnofen.unity.androidbridge.virtualstore.VirtualStoreBridge;
import server.AppDriverServer;
import server.GalnofenServer;

@RunWith(RobolectricTestRunner.class)
public class AppdriverPluginTest {

	private AppDriverServer server;
	private int seen;

	@Before
	public void setUp() throws Exception {
		server = AppDriverServer.start();
		// Earlier tests' events stay in the list; event looks only past this index.
		seen = server.events.size();
	}

	@After
	public void unpaid() {
		GooglePlayBilling.setPaid(false);
	}

	/** The first tracking event since the test began with that value under key, once the stand-in has it. */
	private JSONObject event(String key, String value) throws Exception {
		for (int wait = 0; wait < 200; wait++) {
			for (int i = seen; i < server.events.size(); i++) {
				// optString gives an empty string for a missing key, so a non-empty value never
				// matches an event that lacks the key.
				if (value.equals(server.events.get(i).optString(key))) return server.events.get(i);
			}
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("no tracking event with " + key + " " + value);
	}

	@Test
	public void theSiteIsRegisteredAtStartAndAnEventIsTrackedWithItsCode() throws Exception {
		launch();
		// The install registration carries the site id from the envars.
		assertEquals(1001, event("advertisement", "install").getInt("site_id"));
		AppEventsBridge.report("tutorialDone");
		assertEquals(1, event("advertisement", "TUTORIAL_DONE").getInt("tracking_mode"));
	}

	@Test
	public void aPaidPurchaseIsTrackedWithItsPrice() throws Exception {
		launch();
		// The billing stand-in answers unpaid unless a test says otherwise.
		GooglePlayBilling.setPaid(true);
		VirtualStoreBridge.login();
		VirtualStoreBridge.purchaseWithPackageId("gems100");
		// production holds the package id behind a prefix, matched exactly.
		JSONObject purchase = event("production", "prettypet.gems100");
		assertEquals(0.99, purchase.getDouble("price"), 1e-6);
		assertEquals("USD", purchase.getString("price_currency"));
	}

	@Test
	public void anEnvarsUpdateWithAnotherSiteRegistersIt() throws Exception {
		JSONObject appdriver = GalnofenServer.start().apps.getJSONObject("YOUR_GALNOFEN_API_KEY").getJSONObject("envars").getJSONObject("appdriver");
		launch();
		// Changed after launch, so only the envars fetched when the next activity is set up carry
		// site 1002.
		appdriver.put("siteId", 1002).put("siteKey", "YOUR_SECOND_APPDRIVER_SITE_KEY");
		try {
			Robolectric.buildActivity(GalnofenUnityPlayerActivity.class).setup();
			idle();
			AppEventsBridge.report("tutorialDone");
			assertEquals(1002, event("advertisement", "TUTORIAL_DONE").getInt("site_id"));
		} finally {
			// Put back so later tests register the original site.
			appdriver.put("siteId", 1001).put("siteKey", "YOUR_APPDRIVER_SITE_KEY");
		}
	}

	@Test
	public void theOfferwallOpensThePromotionScreenAndIsDismissedOnReturn() throws Exception {
		launch("galnofen.unity.androidbridge.takeover.TakeoverCallbackProxy");
		ActivityController<GalnofenUnityPlayerActivity> unity = Robolectric.buildActivity(GalnofenUnityPlayerActivity.class).setup();
		TakeoversBridge.loadTakeover("promotions", "{}");
		idle();
		// The promotion screen's intent is queued by the time onTakeoverLoad reaches Unity.
		assertEquals(1, sent("onTakeoverLoad").length());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(3001, started.getIntExtra("MEDIA_ID", 0));
		// IDENTIFIER must be the SDK's install id.
		assertEquals(Galnofen.getInstance().getGalnofenContext().getDeviceId().getInstallId(), started.getStringExtra("IDENTIFIER"));

		// Unity is paused while the promotion screen is on top; the later resume is what sends
		// onTakeoverDismiss.
		unity.pause();
		ViewGroup promotions = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(AppDriverPromotionActivity.class, started).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		// The promotion list fills in asynchronously, so this polls for up to about five seconds.
		for (int wait = 0; wait < 200 && promotions.getChildCount() == 0; wait++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The server's three promotions.
		assertEquals(3, promotions.getChildCount());
		assertEquals(0, sent("onTakeoverDismiss").length());
		unity.resume();
		// The dismiss is sent during resume, with no idle needed.
		assertEquals(1, sent("onTakeoverDismiss").length());
	}
}
