/*
 * Reports three events through AppEventsBridge and checks that the two whose args are JSON or
 * absent reach Unity, in order, as onEvent calls. Each arg value arrives as a string. The third
 * event, whose args are not JSON, sends nothing.
 */
package galnofen.unity.androidbridge.appevent;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppEventsBridgeTest {

	@Test
	public void reportedEventsReachUnity() throws Exception {
		launch("galnofen.unity.androidbridge.appevent.AppEventCallbackProxy");
		AppEventsBridge.report("harvest", "{\"fruit\":\"apple\",\"count\":3}");
		AppEventsBridge.report("levelUp");
		AppEventsBridge.report("broken", "fruit=apple");
		idle();

		assertEquals(2, sent("\"method\":\"onEvent\"").length());
		JSONObject harvest = sent("\"method\":\"onEvent\"").getJSONObject(0).getJSONObject("params");
		assertEquals("harvest", harvest.getString("eventName"));
		assertEquals("every arg goes as a string", "3", harvest.getJSONObject("args").get("count"));
		JSONObject levelUp = sent("\"method\":\"onEvent\"").getJSONObject(1).getJSONObject("params");
		assertEquals("levelUp", levelUp.getString("eventName"));
		// An event without args gives an empty args object, not a missing one.
		assertEquals(0, levelUp.getJSONObject("args").length());
	}
}
