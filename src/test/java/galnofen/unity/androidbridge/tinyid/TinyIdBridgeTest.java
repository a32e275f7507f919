/*
 * Runs TinyIdBridge under Robolectric and checks the callbacks it produces: launch registers the
 * tiny-id callback proxy, and after each bridge call last returns the params of the newest message
 * with the expected method name. The steps depend on order, since find is given the id that create
 * returned.
 */
package galnofen.unity.androidbridge.tinyid;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TinyIdBridgeTest {

	/**
	 * When nothing matches, the index is -1 and org.json's getJSONObject throws, so a missing
	 * callback fails the test.
	 */
	private static JSONObject last(String method) throws Exception {
		idle();
		JSONArray found = sent("\"method\":\"" + method + "\"");
		return found.getJSONObject(found.length() - 1).getJSONObject("params");
	}

	@Test
	public void createdTinyIdIsFoundAndUnknownOneFails() throws Exception {
		launch("galnofen.unity.androidbridge.tinyid.TinyIdCallbackProxy");
		TinyIdBridge.create();
		JSONObject created = last("onTinyIdCreate");
		assertFalse(created.has("exception"));
		TinyIdBridge.create();
		assertEquals("one tiny id per install", created.getString("tinyId"), last("onTinyIdCreate").getString("tinyId"));

		TinyIdBridge.find(created.getString("tinyId"));
		assertEquals(created.getString("tinyId"), last("onTinyIdFind").getString("tinyId"));
		assertFalse(last("onTinyIdFind").has("exception"));

		TinyIdBridge.find("NOSUCH");
		JSONObject unknown = last("onTinyIdFind");
		assertEquals("NOSUCH", unknown.getString("tinyId"));
		assertEquals("TinyIdException", unknown.getJSONObject("exception").getString("name"));
	}
}
