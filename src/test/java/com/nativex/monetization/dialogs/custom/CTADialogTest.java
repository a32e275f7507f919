/*
 * Robolectric test of the video offer flow. Starting the complex video activity from a plain host
 * activity hands the video to an external player through an intent. The call-to-action dialog that
 * follows must show the reward earned, credit the device on the test server and list offers that
 * can be clicked. The Android ID set first ties the server balance and the tracked click to
 * android-video.
 */
package com.nativex.monetization.dialogs.custom;

import static com.nativex.NativeX.await;
import static com.nativex.NativeX.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.ViewGroup;

import com.nativex.NativeX;
import com.nativex.monetization.manager.ActivityManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.NativeXServer;

@RunWith(RobolectricTestRunner.class)
public class CTADialogTest {

	@Test
	public void videoOfferPlaysAndItsCallToActionShowsTheRewardEarnedAndTheOffersItCallsTo() throws Exception {
		final NativeXServer server = NativeX.start();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-video");
		Activity history = Robolectric.buildActivity(Activity.class).setup().get();
		String base = "http://127.0.0.1:" + NativeXServer.PORT + "/";
		ActivityManager.startComplexVideoOfferActivity(history, base + "Videos/103.mp4", base + "Video/Action?OfferId=103&AndroidId=android-video",
				"gems", 103, 1);
		assertEquals("video/*", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
		final Dialog dialog = ShadowDialog.getLatestDialog();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(dialog.getWindow().getDecorView()).contains("You earned 2 Orchard Gems!");
			}
		});
		// The balance key joins the Android ID and the app id with a slash.
		assertEquals(20, (int) server.balances.get("android-video/" + NativeX.APP_ID));
		ViewGroup offers = (ViewGroup) dialog.findViewById(CTADialogBody.ID_VIEW_FLIPPER);
		// The flipper holds two offers, the first being Seed Sprinter.
		assertEquals(2, offers.getChildCount());
		assertEquals("Seed Sprinter", ((OfferLayout) offers.getChildAt(0)).getCTAOffer().getDisplayName());

		// Counted before the tap, so the entry read below is the one that click added.
		final int clicks = server.tracked.size();
		offers.getChildAt(0).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.tracked.size() > clicks;
			}
		});
		JSONObject click = server.tracked.get(clicks);
		// The click carries offer 101 and this device's ID, and the dialog has closed.
		assertEquals("101 android-video", click.getString("OfferId") + " " + click.getString("AndroidId"));
		assertTrue(!dialog.isShowing());
	}
}
