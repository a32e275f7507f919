/*
 * Exercises AppStateBridge's per-owner name-value store. get, set and the name queries answer
 * synchronously with JSON carrying an error flag. Save, backup, restore and conflict outcomes
 * reach Unity through AppStateCallbackProxy. Each test launches Unity with that proxy, calls the
 * bridge, idles so background callbacks land, and reads them with params. A restore that finds
 * another device's copy raises onAppStateConflict, which the conflict's restore or replace
 * settles.
 */
package galnofen.unity.androidbridge.appstate;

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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStateBridgeTest {

	private static final String PROXY = "galnofen.unity.androidbridge.appstate.AppStateCallbackProxy";

	/**
	 * Fails the test with the raw result if error is true; opt returns null when the result has no
	 * value, as for save.
	 */
	private static Object value(String result) throws Exception {
		JSONObject json = new JSONObject(result);
		assertFalse(result, json.getBoolean("error"));
		return json.opt("value");
	}

	private static JSONObject params(String method, int i) throws Exception {
		// The params of the i-th matching message, in send order.
		return sent(method).getJSONObject(i).getJSONObject("params");
	}

	@Test
	public void namesAreReadSavedBackedUpAndRestored() throws Exception {
		launch(PROXY);
		// set answers with the error flag alone.
		assertEquals("{\"error\":false}", AppStateBridge.set("player1", "level", "3"));
		AppStateBridge.set("player1", "coins", "120");
		AppStateBridge.set("player1", "gems", "2");
		AppStateBridge.unset("player1", "gems");
		assertEquals("3", value(AppStateBridge.get("player1", "level")));
		assertEquals(true, value(AppStateBridge.containsName("player1", "coins")));
		assertEquals(false, value(AppStateBridge.containsName("player1", "gems")));
		// Names come back in the order they were first set, with the unset name gone.
		assertEquals("[\"level\",\"coins\"]", value(AppStateBridge.getNames("player1")).toString());
		// getNames also reports the element type.
		assertEquals("String", new JSONObject(AppStateBridge.getNames("player1")).getString("genericType"));

		value(AppStateBridge.save("player1"));
		value(AppStateBridge.backup("player1"));
		// Changed after save, so the stored copy shows save wrote the value as it stood then.
		AppStateBridge.set("player1", "level", "4");
		// save writes the owner's values as JSON under the owner's name in this preferences file.
		String saved = RuntimeEnvironment.getApplication().getSharedPreferences("galnofen_appstate", 0).getString("player1", null);
		assertEquals("3", new JSONObject(saved).getString("level"));
		idle();
		assertEquals("player1", params("onAppStateBackup", 0).getString("owner"));
		assertFalse(params("onAppStateBackup", 0).has("exception"));

		value(AppStateBridge.restore("player1"));
		idle();
		assertFalse(params("onAppStateRestore", 0).has("exception"));
		// restore brings back the backed-up level 3 over the later 4.
		assertEquals("3", value(AppStateBridge.get("player1", "level")));
	}

	@Test
	public void anotherDevicesCopyIsAConflictSettledByRestoreOrReplace() throws Exception {
		launch(PROXY);
		AppStateBridge.set("player2", "level", "5");
		// player2 has another device's copy on the server, so restore reports a conflict instead
		// of restoring.
		AppStateBridge.restore("player2");
		idle();
		assertEquals("IAppStateCallback", sent("onAppStateConflict").getJSONObject(0).getString("interface"));
		JSONObject conflict = params("onAppStateConflict", 0).getJSONObject("appStateConflict");
		assertEquals("Nexus 7", conflict.getString("deviceName"));
		assertEquals(1765497600000L, conflict.getLong("lastModified"));
		assertTrue(conflict.getBoolean("hasData"));
		assertEquals("12", new JSONObject(conflict.getString("data")).getString("level"));
		// Until the conflict is settled, the local value stays.
		assertEquals("5", value(AppStateBridge.get("player2", "level")));
		// Restoring the conflict takes the other device's data, including coins, which were never
		// set locally.
		AppStateBridge.AppStateConflict.restore(conflict.getString("objectId"));
		idle();
		assertEquals("12", value(AppStateBridge.get("player2", "level")));
		assertEquals("800", value(AppStateBridge.get("player2", "coins")));

		AppStateBridge.set("player2", "level", "6");
		AppStateBridge.restore("player2");
		idle();
		// replace keeps this device's copy, level 6, as the server's copy; the next restore finds
		// no conflict and brings 6 back over the local 7.
		AppStateBridge.AppStateConflict.replace(params("onAppStateConflict", 1).getJSONObject("appStateConflict").getString("objectId"));
		idle();
		AppStateBridge.set("player2", "level", "7");
		AppStateBridge.restore("player2");
		idle();
		assertEquals("the server's copy is now this device's", 2, sent("onAppStateConflict").length());
		assertEquals("6", value(AppStateBridge.get("player2", "level")));
	}

	@Test
	public void unknownNamesAndMissingBackupsAreErrors() throws Exception {
		launch(PROXY);
		AppStateBridge.set("player3", "level", "1");
		// An unknown owner and an unknown name fail in the same way.
		for (String result : new String[] { AppStateBridge.get("nobody", "level"), AppStateBridge.get("player3", "coins") }) {
			JSONObject json = new JSONObject(result);
			assertTrue(json.getBoolean("error"));
			assertEquals("AppStateException", json.getJSONObject("exception").getString("name"));
		}
		AppStateBridge.restore("player3");
		idle();
		// player3 has no backup, so restore reports an exception and leaves the local data as it
		// is.
		assertEquals("AppStateRestoreException", params("onAppStateRestore", 0).getJSONObject("exception").getString("name"));
		assertEquals("1", value(AppStateBridge.get("player3", "level")));
	}
}
