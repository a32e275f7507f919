/*
 * Tests push registration at launch, unregistering, and delivery of a server push to Unity as a
 * push message. The tests read the number returned by sendPush on the PushCrashVersionMethods
 * server as the devices reached. It is 0 once the device has unregistered and 1 while it is
 * registered.
 */
package galnofen.unity.androidbridge.pushnotification;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galnofen.android.pushnotification.google.GooglePushNotification;
import server.PushCrashVersionMethods;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	@Test
	public void theAppRegistersAtStartAndCanUnregister() throws Exception {
		launch("galnofen.unity.androidbridge.pushnotification.GooglePushNotificationCallbackProxy");
		JSONObject registered = sent("onGooglePushRegister").getJSONObject(0).getJSONObject("params");
		assertTrue(registered.getString("registrationId").startsWith("APA91b"));
		assertFalse(registered.has("exception"));

		GooglePushNotification.unregister();
		idle();
		assertEquals(registered.getString("registrationId"), sent("onGooglePushUnregister").getJSONObject(0).getJSONObject("params").getString("registrationId"));
		assertEquals("the server no longer sends to it", 0, PushCrashVersionMethods.sendPush("{}"));

		// A second unregister, with nothing left registered, must fail with a registration
		// exception in the second unregister callback.
		GooglePushNotification.unregister();
		idle();
		JSONObject refused = sent("onGooglePushUnregister").getJSONObject(1).getJSONObject("params");
		assertEquals("GooglePushRegistrationException", refused.getJSONObject("exception").getString("name"));
	}

	@Test
	public void aPushWithAMessageReachesUnityAsAPushMessage() throws Exception {
		launch("galnofen.unity.androidbridge.pushnotification.PushMessageCallbackProxy");
		assertEquals(1, PushCrashVersionMethods.sendPush("{\"msgId\": \"harvest\", \"cargo\": {\"gift\": \"golden apple\"}}"));
		idle();
		JSONObject push = sent("onPushMessageReceive").getJSONObject(0).getJSONObject("params").getJSONObject("pushMessage");
		assertEquals("harvest", push.getString("msgId"));
		// A push from the server arrives tagged with the PUSH message type, while its msgId and
		// cargo pass through unchanged.
		assertEquals("PUSH", push.getString("msgType"));
		assertEquals("golden apple", push.getJSONObject("cargo").getString("gift"));
	}
}
