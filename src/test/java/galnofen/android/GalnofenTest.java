/*
 * Checks that both Unity activity classes start the SDK and hook into its lifecycle handler.
 * bootsAndPassesLifecycle starts the server and sets up the given activity, then idles until
 * background work is quiet. It then checks that Galnofen is ready and tracks that activity as
 * current until it is destroyed.
 */
package galnofen.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import galnofen.unity.androidbridge.GalnofenUnityPlayerActivity;
import galnofen.unity.androidbridge.GalnofenUnityPlayerNativeActivity;
import server.GalnofenServer;
import galnofen.TestHost;

@RunWith(RobolectricTestRunner.class)
public class GalnofenTest {

	private void bootsAndPassesLifecycle(Class<? extends Activity> unityActivity) throws Exception {
		GalnofenServer.start();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(unityActivity).setup();
		// setup alone only drives the lifecycle. TestHost.idle keeps draining main-looper work
		// until eight 25 ms checks in a row find it idle, and only then is isReady read.
		TestHost.idle();
		assertTrue(Galnofen.isReady());
		assertSame(controller.get(), Galnofen.getInstance().getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
		// After destroy the handler's current activity is null, so the handler drops the activity
		// on teardown rather than keeping the last one.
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
}
