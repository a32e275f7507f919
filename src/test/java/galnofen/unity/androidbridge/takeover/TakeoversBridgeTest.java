/*
 * Checks that loading a takeover for an event that no plugin serves sends exactly three
 * TakeoverCallback messages, in order. They are a request start; a fail carrying a
 * TakeoverException, the event's cargo and an isLast flag of true; and a request end.
 */
package galnofen.unity.androidbridge.takeover;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TakeoversBridgeTest {

	@Test
	public void takeoverNoPluginServesFails() throws Exception {
		launch("galnofen.unity.androidbridge.takeover.TakeoverCallbackProxy");
		TakeoversBridge.loadTakeover("nowhere", "{\"at\":\"shop\"}");
		idle();
		// Filtering on the interface name collects every takeover callback, so their count and
		// order can be checked.
		JSONArray sent = sent("\"interface\":\"TakeoverCallback\"");
		assertEquals(3, sent.length());
		assertEquals("onTakeoverRequestStart", sent.getJSONObject(0).getString("method"));
		assertEquals("onTakeoverRequestEnd", sent.getJSONObject(2).getString("method"));
		JSONObject fail = sent.getJSONObject(1).getJSONObject("params");
		assertEquals("onTakeoverFail", sent.getJSONObject(1).getString("method"));
		assertEquals("TakeoverException", fail.getJSONObject("exception").getString("name"));
		assertEquals("shop", fail.getJSONObject("takeoverEvent").getJSONObject("cargo").getString("at"));
		assertTrue(fail.getJSONObject("takeoverEvent").getBoolean("isLast"));
	}
}
