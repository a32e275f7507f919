package galnofen.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import galnofen.unity.androidbridge.GalnofenUnityPlayerActivity;
import galnofen.unity.androidbridge.GalnofenUnityPlayerNativeActivity;
import server.GalnofenServer;

@RunWith(RobolectricTestRunner.class)
public class GalnofenTest {

	/** Idles the main looper until the SDK is ready or a few seconds have passed. */
	static void awaitReady() throws InterruptedException {
		for (int i = 0; i < 100 && !Galnofen.isReady(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void bootsAndPassesLifecycle(Class<? extends Activity> unityActivity) throws Exception {
		GalnofenServer.start();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(unityActivity).setup();
		awaitReady();
		assertTrue(Galnofen.isReady());
		assertSame(controller.get(), Galnofen.getInstance().getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
		controller.pause().stop().destroy();
		assertNull(Galnofen.getInstance().getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
	}

	@Test
	public void unityActivityBootsTheSdk() throws Exception {
		bootsAndPassesLifecycle(GalnofenUnityPlayerActivity.class);
	}

	@Test
	public void nativeActivityBootsTheSdk() throws Exception {
		bootsAndPassesLifecycle(GalnofenUnityPlayerNativeActivity.class);
	}

	@Test
	public void refusedKeyLeavesTheSdkNotReady() throws Exception {
		GalnofenServer server = GalnofenServer.start();
		JSONObject app = (JSONObject) server.apps.remove("YOUR_GALNOFEN_API_KEY");
		try {
			Robolectric.buildActivity(GalnofenUnityPlayerActivity.class).setup();
			awaitReady();
			assertFalse(Galnofen.isReady());
		} finally {
			server.apps.put("YOUR_GALNOFEN_API_KEY", app);
		}
	}
}
