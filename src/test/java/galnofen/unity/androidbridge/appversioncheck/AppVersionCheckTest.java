/*
 * Checks that launching the host with the app version callback proxy makes the server's
 * newer-version notice reach Unity at start, and that the new version it carries is not marked as
 * a critical update.
 */
package galnofen.unity.androidbridge.appversioncheck;

import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckTest {

	@Test
	public void theServerTellsOfANewerVersionAtStart() throws Exception {
		launch("galnofen.unity.androidbridge.appversioncheck.AppVersionCheckCallbackProxy");
		JSONObject newAppVersion = sent("onNewAppVersionAvailable").getJSONObject(0).getJSONObject("params").getJSONObject("newAppVersion");
		assertFalse(newAppVersion.getBoolean("isCriticalUpdate"));
	}
}
