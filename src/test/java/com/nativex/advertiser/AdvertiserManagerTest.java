/*
 * Tests AdvertiserManager against NativeXServer after NativeX.start has reset the SDK. A first run
 * registers the device with its install referrer and adopts the server's device id, actionTaken
 * reaches the server, and actionTaken without initialize throws.
 */
package com.nativex.advertiser;

import static com.nativex.NativeX.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.nativex.NativeX;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.NativeXServer;

@RunWith(RobolectricTestRunner.class)
public class AdvertiserManagerTest {

	@Test
	public void appWasRunRegistersTheDeviceWithItsInstallReferrer() throws Exception {
		final NativeXServer server = NativeX.start();
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The referrer arrives before initialize, so it must be kept until the device is
		// registered.
		new ReferralReceiver().onReceive(activity, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=orchard"));
		AdvertiserManager.initialize(activity, false);
		AdvertiserManager.appWasRun(NativeX.APP_ID);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AdvertiserSessionManager.hasAdvertiserSession();
			}
		});
		JSONObject device = server.devices.get(DeviceManager.getAndroidId(activity));
		assertEquals("utm_source=orchard", device.getString("Referrer"));
		// The server's numeric W3iDeviceId must equal the SDK's device id string.
		assertEquals(String.valueOf(device.getLong("W3iDeviceId")), DeviceManager.getDeviceId());
	}

	@Test
	public void actionTakenReachesTheServer() throws Exception {
		final NativeXServer server = NativeX.start();
		// Baseline count, so the new action is the one at index actions.
		final int actions = server.actions.size();
		AdvertiserManager.initialize(Robolectric.buildActivity(Activity.class).setup().get(), false);
		AdvertiserManager.actionTaken(5);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.actions.size() == actions + 1;
			}
		});
		assertEquals(5, server.actions.get(actions).getInt("ActionId"));
	}

	@Test(expected = IllegalStateException.class)
	public void actionTakenAfterReleaseIsRefused() throws Exception {
		NativeX.start();
		// NativeX.start released the manager and nothing has initialized it since.
		AdvertiserManager.actionTaken(5);
	}
}
