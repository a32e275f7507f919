/*
 * Checks that the analytics plugins start from the envars the Galnofen server returns and then
 * receive events, referrals, opt-out and envars changes. Each library class here exposes a static
 * reported list of strings; the lists are cleared before each test, and has searches them by
 * substring. Tests that edit the server's envars JSON in place restore it in a finally block,
 * because later tests read the same object.
 */
package galnofen.android.plugins;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.bugsense.trace.BugSenseHandler;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.kochava.android.tracker.Feature;
import com.unity3d.player.UnityPlayer;

import it.partytrack.sdk.Track;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galnofen.android.growmobile.impl.GrowMobileSDK;
import galnofen.unity.androidbridge.GalnofenUnityPlayerActivity;
import galnofen.unity.androidbridge.appevent.AppEventsBridge;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import server.GalnofenServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginsTest {

	@Before
	public void clearReports() {
		// The array uses the raw List type so one loop can clear all six lists. They are static
		// and would otherwise carry reports from one test to the next.
		for (List<String> reported : new List[] { Track.reported, Feature.reported, GoogleAnalytics.reported, BugSenseHandler.reported,
				AdWordsConversionReporter.reported, GrowMobileSDK.reported }) {
			reported.clear();
		}
	}

	/**
	 * A substring match, so the expected texts below may be prefixes of longer reports.
	 */
	private static boolean has(List<String> reported, String part) {
		for (String report : reported) {
			if (report.contains(part)) return true;
		}
		return false;
	}

	@Test
	public void pluginsInitFromTheServersEnvars() throws Exception {
		launch();
		assertTrue(has(Track.reported, "start 1201 YOUR_PARTYTRACK_APP_KEY {client_id="));
		assertTrue(has(Feature.reported, "tracker koprettypetorchard USD"));
		assertTrue(has(GoogleAnalytics.reported, "UA-00000000-1 sample rate 100.0"));
		assertTrue(has(BugSenseHandler.reported, "session YOUR_BUGSENSE_API_KEY"));
		// As the assertion message says, logging needs READ_LOGS, so it must stay off here.
		assertFalse("logcat needs READ_LOGS", has(BugSenseHandler.reported, "logging"));
		assertTrue(has(AdWordsConversionReporter.reported, "conversion 1234567890 install 0"));
		assertTrue(has(GrowMobileSDK.reported, "YOUR_GROWMOBILE_APP_KEY open"));
	}

	@Test
	public void eventsReachThePluginsWithTheirMappedCodes() throws Exception {
		launch();
		// No idle follows, so these reports must be recorded before report returns.
		AppEventsBridge.report("harvest", "{\"fruit\":\"apple\",\"count\":\"3\"}");
		AppEventsBridge.report("water");
		// The last two PartyTrack reports, in order: harvest maps to one code and water to
		// another.
		assertEquals("[event 9001, event 9000]", Track.reported.subList(Track.reported.size() - 2, Track.reported.size()).toString());
		assertTrue(has(Feature.reported, "event Harvest "));
		// water has a PartyTrack code but no Kochava code, so Kochava drops it.
		assertFalse("kochava has no default code", has(Feature.reported, "event water"));
		// The JSON args become custom dimension and metric maps keyed by index.
		assertTrue(has(GoogleAnalytics.reported, "dimensions {1=apple} metrics {1=3}"));
		assertTrue(has(GoogleAnalytics.reported, "event harvest/harvest/harvest/null"));
	}

	@Test
	public void installReferralsReachEveryReferralPlugin() throws Exception {
		// The referrer is URL-encoded; GrowMobile must decode it to store click_id c42 and
		// tap_req_id 7.
		Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dorchard%26click_id%3Dc42%26tap_req_id%3D7");
		// Sent before launch, so the referral must be kept until the plugins load.
		RuntimeEnvironment.getApplication().sendBroadcast(referral);
		launch();
		assertTrue("a referral before the plugins load is kept", has(Track.reported, "referrer utm_source"));
		assertTrue(has(Feature.reported, "referrer utm_source"));
		assertTrue(has(GoogleAnalytics.reported, "campaign utm_source"));
		assertTrue(has(AdWordsConversionReporter.reported, "referrer utm_source"));
		assertEquals("c42", RuntimeEnvironment.getApplication().getSharedPreferences("grow_mobile_install_receiver", Context.MODE_PRIVATE).getString("click_id", null));
		// partner_req_id keeps the key name as a prefix: tap_req_id:7.
		assertEquals("tap_req_id:7", RuntimeEnvironment.getApplication().getSharedPreferences("grow_mobile_install_receiver", Context.MODE_PRIVATE).getString("partner_req_id", null));
	}

	@Test
	public void optOutAndEnvarsUpdatesReachThePlugins() throws Exception {
		launch();
		// Opt-out takes effect with no idle in between; both libraries report it at once.
		GalnofenBridge.setOptOutUsageTracking(true);
		assertTrue(has(Feature.reported, "limit tracking true"));
		assertTrue(has(GoogleAnalytics.reported, "opt out true"));

		// start returns the same server object, so editing its apps JSON changes what the next
		// envars fetch returns.
		JSONObject analytics = GalnofenServer.start().apps.getJSONObject("YOUR_GALNOFEN_API_KEY").getJSONObject("envars").getJSONObject("googleanalytics");
		analytics.put("sampleRate", 50);
		try {
			Robolectric.buildActivity(GalnofenUnityPlayerActivity.class).setup();
			UnityPlayer.currentActivity.finish();
			idle();
			assertTrue("a later resume fetches the envars again", has(GoogleAnalytics.reported, "sample rate 50.0"));
			assertTrue("sessions follow the activity", has(Feature.reported, "session start"));
			assertTrue(has(GoogleAnalytics.reported, "view GalnofenUnityPlayerActivity"));
		} finally {
			// Put back so later tests see the original rate.
			analytics.put("sampleRate", 100);
		}
	}

	@Test
	public void aPluginMissingARequiredEnvarFailsAloneAndGetsNoEvents() throws Exception {
		JSONObject partytrack = GalnofenServer.start().apps.getJSONObject("YOUR_GALNOFEN_API_KEY").getJSONObject("envars").getJSONObject("partytrack");
		// remove returns the old value, which the finally block puts back.
		Object appKey = partytrack.remove("appKey");
		try {
			launch();
			AppEventsBridge.report("harvest");
			// With the key missing, PartyTrack reports nothing, not even the event, while Kochava
			// still gets it.
			assertTrue(Track.reported.isEmpty());
			assertTrue(has(Feature.reported, "event Harvest "));
		} finally {
			partytrack.put("appKey", appKey);
		}
	}
}
