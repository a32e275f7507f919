package galnofen.android.plugins;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galnofen.unity.androidbridge.takeover.TakeoversBridge;
import standin.AdActivity;

@RunWith(RobolectricTestRunner.class)
public class AdTakeoverPluginsTest {

	/** Loads the event's takeover; if the plugin showed its ad screen, closes it. Returns the takeover callbacks' methods and the ad's title. */
	private static String takeover(String event) throws Exception {
		launch("galnofen.unity.androidbridge.takeover.TakeoverCallbackProxy");
		TakeoversBridge.loadTakeover(event, "{}");
		idle();
		String title = "";
		Intent ad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (ad != null) {
			title = ad.getStringExtra("title");
			Robolectric.buildActivity(AdActivity.class, ad).setup().destroy();
			idle();
		}
		JSONArray sent = sent("\"interface\":\"TakeoverCallback\"");
		StringBuilder methods = new StringBuilder(title);
		for (int i = 0; i < sent.length(); i++) {
			methods.append(" ").append(sent.getJSONObject(i).getString("method"));
		}
		return methods.toString();
	}

	private static final String SHOWN = " onTakeoverRequestStart onTakeoverLoad onTakeoverRequestEnd onTakeoverDismiss";

	@Test
	public void vungleShowsARewardedVideo() throws Exception {
		assertTrue(takeover("bonusVideo").matches("Vungle rewarded video for [-0-9a-f]+" + SHOWN));
	}

	@Test
	public void adColonyShowsAVideoOfItsZone() throws Exception {
		assertEquals("AdColony video vz-orchard" + SHOWN, takeover("dailyVideo"));
	}

	@Test
	public void trialPayShowsItsOfferWall() throws Exception {
		assertEquals("TrialPay offers tp-prettypet-offers" + SHOWN, takeover("moreOffers"));
	}

	@Test
	public void aFeatureThePluginDoesNotServeFails() throws Exception {
		assertEquals(" onTakeoverRequestStart onTakeoverFail onTakeoverRequestEnd", takeover("treeBanner"));
		assertTrue(sent("onTakeoverFail").getJSONObject(0).toString().contains("Feature banner is not supported"));
	}
}
