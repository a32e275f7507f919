/*
 * Checks AppDriverTracker under Robolectric against a local AppDriverServer whose recorded events
 * and per-site session counts the tests read. Tracker work runs on TrackerThread threads, so each
 * test calls awaitTrackers after its calls and before asserting. Events are filtered by identifier
 * plus one field, so each test uses its own player identifier.
 */
package net.jalnedor.appdriver.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalnedor.appdriver.sdk.compress.AppContextHolder;
import net.jalnedor.appdriver.sdk.compress.TrackerThread;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppDriverServer;

@RunWith(RobolectricTestRunner.class)
public class AppDriverTrackerTest {

	/**
	 * The test server is expected to accept this site and key and to refuse other keys, which the
	 * refused-events test relies on.
	 */
	private static final int SITE = 1001;
	private static final String KEY = "YOUR_APPDRIVER_SITE_KEY";

	private AppDriverServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppDriverServer.start();
		app = RuntimeEnvironment.getApplication();
		AppDriverTracker.setTestMode(false);
	}

	/** Waits for every tracker thread, then runs what they posted to the main looper. */
	private static void awaitTrackers() throws InterruptedException {
		// Thread.getAllStackTraces lists only live threads, so trackers that already finished are
		// skipped; a join that times out after 10 s returns silently and leaves the asserts to
		// fail.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof TrackerThread)
				thread.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<JSONObject> eventsOf(String identifier, String key, String value) {
		List<JSONObject> events = new ArrayList<JSONObject>();
		// optString gives an empty string for a missing field, so events without the identifier or
		// the field are skipped unless the value asked for is empty.
		for (JSONObject event : server.events)
			if (identifier.equals(event.optString("identifier")) && value.equals(event.optString(key)))
				events.add(event);
		return events;
	}

	private int sessions() {
		Integer count = server.sessions.get(String.valueOf(SITE));
		return count == null ? 0 : count;
	}

	@Test
	public void registrationTracksTheInstallOnceAndOpensTheRefreshPage() throws Exception {
		int sessions = sessions();
		AppDriverTracker.setRefresh(30, "orchard://appdriver/refresh");
		AppDriverTracker.requestAppDriver(app, SITE, KEY, 5, "player-a");
		awaitTrackers();
		List<JSONObject> installs = eventsOf("player-a", "advertisement", "install");
		assertEquals(1, installs.size());
		assertEquals(1, installs.get(0).getInt("tracking_mode"));
		assertEquals(sessions + 1, sessions());
		assertEquals("orchard://appdriver/refresh", shadowOf(app).getNextStartedActivity().getDataString());

		// The second registration is expected to add a session but no second install, and to open
		// no refresh page this time.
		AppDriverTracker.requestAppDriver(app, SITE, KEY, 5, "player-a");
		awaitTrackers();
		assertEquals(1, eventsOf("player-a", "advertisement", "install").size());
		assertEquals(sessions + 2, sessions());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void actionAndPurchaseReachTheServerWithCodeAndPrice() throws Exception {
		AppDriverTracker.requestAppDriver(app, SITE, KEY, 0, "player-b");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppDriverTracker.actionComplete(activity, "LEVEL_10");
		AppDriverTracker.paymentComplete("tx-b", "gold_pack", 0.99f, 2, "USD");
		awaitTrackers();
		List<JSONObject> actions = eventsOf("player-b", "advertisement", "LEVEL_10");
		assertEquals(1, actions.size());
		assertEquals(1, actions.get(0).getInt("tracking_mode"));
		List<JSONObject> purchases = eventsOf("player-b", "transaction", "tx-b");
		// One paymentComplete is expected to yield two transaction events with the same id, each
		// carrying the full quantity 2.
		assertEquals(2, purchases.size());
		for (JSONObject purchase : purchases) {
			// 0.99f widened to double is 0.9900000095..., so an exact compare with 0.99 would
			// fail; the 1e-6 tolerance absorbs that float error.
			assertEquals(0.99, purchase.getDouble("price"), 1e-6);
			assertEquals("gold_pack", purchase.getString("production"));
			assertEquals(2, purchase.getInt("quantity"));
			assertEquals("USD", purchase.getString("price_currency"));
		}
	}

	@Test
	public void refusedEventsAreDroppedAndUnsentOnesWaitForTheNextStart() throws Exception {
		// A payment sent with a refused key is expected to be dropped, not resent when a later
		// registration uses the right key.
		AppDriverTracker.requestAppDriver(app, SITE, "WRONG_KEY", 0, "player-c");
		AppDriverTracker.paymentComplete("tx-c1", "gem", 1.5f, 1, "JPY");
		awaitTrackers();
		AppDriverTracker.requestAppDriver(app, SITE, KEY, 0, "player-c");
		awaitTrackers();
		assertTrue(eventsOf("player-c", "transaction", "tx-c1").isEmpty());

		// Points the tracking url at a local port where no test server listens, so sending tx-c2
		// fails; the next requestAppDriver is expected to deliver it to the test server as two
		// events.
		AppContextHolder.trackingConfig.put("url", "http://127.0.0.1:9/appdriver/");
		AppDriverTracker.paymentComplete("tx-c2", "gem", 1.5f, 1, "JPY");
		awaitTrackers();
		assertTrue(eventsOf("player-c", "transaction", "tx-c2").isEmpty());
		AppDriverTracker.requestAppDriver(app, SITE, KEY, 0, "player-c");
		awaitTrackers();
		assertEquals(2, eventsOf("player-c", "transaction", "tx-c2").size());
	}

	private ViewGroup awaitPromotions(int promotionId) throws InterruptedException {
		Intent intent = new Intent(app, AppDriverFactory.getPromotionClass(app))
				.putExtra("MEDIA_ID", 3001).putExtra("IDENTIFIER", "player-d").putExtra("PROMOTION_ID", promotionId);
		Activity screen = Robolectric.buildActivity(AppDriverPromotionActivity.class, intent).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// Polls up to 200 times at 20 ms, about 4 s, running the main looper each round; if no
		// child appears, the empty layout is returned and the count assert fails.
		for (int i = 0; i < 200 && layout.getChildCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return layout;
	}

	@Test
	public void promotionScreenShowsTheMediasPromotions() throws Exception {
		ViewGroup all = awaitPromotions(0);
		assertEquals(3, all.getChildCount());
		assertTrue(((TextView) all.getChildAt(0)).getText().toString().startsWith("Berry Farm Friends"));
		ViewGroup one = awaitPromotions(12);
		assertEquals(1, one.getChildCount());
		assertTrue(((TextView) one.getChildAt(0)).getText().toString().startsWith("Puzzle Meadow"));
	}
}
