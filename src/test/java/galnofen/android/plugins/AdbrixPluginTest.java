/*
 * Checks that the Adbrix plugin reports sessions, purchases and install referrers to its tracking
 * server. setUp starts that server and notes how many requests it already holds. It also nulls the
 * tracer's static fields by reflection, so each test begins without keys, tracer or session. The
 * request helper scans only the requests past that mark, idling the main looper between polls, and
 * fails after about five seconds.
 */
package galnofen.android.plugins;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import galnofen.android.Galnofen;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.unity.androidbridge.GalnofenUnityPlayerActivity;
import server.AdbrixServer;
import server.GalnofenServer;

@RunWith(RobolectricTestRunner.class)
public class AdbrixPluginTest {

	private AdbrixServer server;
	private int seen;

	/** The tracer as in a new process: no keys, no tracer, no session yet. */
	@Before
	public void setUp() throws Exception {
		server = AdbrixServer.start();
		// requests may already hold earlier tests' entries, so this index is where this test's
		// requests begin.
		seen = server.requests.size();
		for (String name : new String[] { "appkey", "hashkey", "tracerInstance", "appContext", "parameter" }) {
			Field field = ADBrixManager.class.getDeclaredField(name);
			field.setAccessible(true);
			// These are static fields, so they are set with a null target; otherwise they would
			// keep the keys and tracer from the last test.
			field.set(null, null);
		}
	}

	/** The first request to path since the test began whose payload holds part, once the stand-in has it. */
	private JSONObject request(String path, String part) throws Exception {
		// 200 rounds of 25 ms give roughly five seconds before the AssertionError.
		for (int wait = 0; wait < 200; wait++) {
			for (int i = seen; i < server.requests.size(); i++) {
				JSONObject request = server.requests.get(i);
				// Matches against the payload's JSON text, so part must be written exactly as
				// JSONObject serialises it, with no spaces.
				if (request.getString("path").equals(path) && request.getJSONObject("payload").toString().contains(part))
					return request;
			}
			Thread.sleep(25);
			// Idling lets main-thread work posted by the tracer run between polls.
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("no request to " + path + " with " + part);
	}

	@Test
	public void sessionsFollowResumeAndPauseWithTheEnvarsKeysAndTheInstallId() throws Exception {
		GalnofenServer.start();
		ActivityController<GalnofenUnityPlayerActivity> activity = Robolectric.buildActivity(GalnofenUnityPlayerActivity.class).setup();
		// The session start carries the app key taken from the envars the Galnofen server serves.
		assertEquals("prettypet-adbrix", request("/v1/tracking", "\"group\":\"session\",\"activity\":\"start\"").getString("appkey"));
		// Pausing the activity ends the session.
		activity.pause();
		request("/v1/tracking", "\"group\":\"session\",\"activity\":\"end\"");
		// The install id may appear anywhere in the demographic request's payload.
		request("/v1/tracking/SetUserDemographic", Galnofen.getInstance().getGalnofenContext().getDeviceId().getInstallId());
	}

	@Test
	public void aCompletedPurchaseIsTrackedAsABuy() throws Exception {
		launch();
		Robolectric.buildActivity(GalnofenUnityPlayerActivity.class).setup();
		// The purchase goes straight into the SDK's TrackIapCallback, bypassing billing; packageId
		// alone becomes the buy activity.
		Galnofen.getInstance().getGalnofenServices().getCallbackCenter().getCallback(TrackIapCallback.class)
				.onPurchaseEventComplete(new TrackIapInfo(new JSONObject().put("packageId", "gem_pack")));
		request("/v1/tracking", "\"group\":\"buy\",\"activity\":\"gem_pack\"");
	}

	@Test
	public void anInstallReferrerBroadcastGoesOutWithTheNextSession() throws Exception {
		launch();
		// The referrer arrives after launch and is looked for only after another activity has been
		// set up.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=berryfarm"));
		idle();
		Robolectric.buildActivity(GalnofenUnityPlayerActivity.class).setup();
		request("/v1/conversion/GetReferral", "\"referrer\":\"utm_source=berryfarm\"");
	}
}
