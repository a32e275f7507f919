/*
 * Robolectric tests of the offer description screen against the test server that NativeX.start
 * returns. The first test opens the wall, taps Berry Builder's row and launches the description
 * from the intent that tap started. It then checks that proceeding records a click on the server,
 * starts the market page and finishes the screen. The second opens the description directly,
 * closes it before its click returns, and checks that offer clicks are not left disabled. Both
 * count server.tracked before proceeding, so only entries added by the click are inspected.
 */
package com.nativex.monetization.activities;

import static com.nativex.NativeX.await;
import static com.nativex.NativeX.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.nativex.NativeX;
import com.nativex.monetization.enums.SortOrder;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.OfferClickManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.ui.OfferDescriptionLayout;
import com.nativex.monetization.ui.OfferwallRow;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.NativeXServer;

@RunWith(RobolectricTestRunner.class)
public class OfferDescriptionActivityTest {

	@Test
	public void anOfferClickedOnTheWallOpensItsDescriptionWhoseProceedClicksItOnTheServer() throws Exception {
		final NativeXServer server = NativeX.start();
		ActivityManager.startOfferWallActivity(RuntimeEnvironment.getApplication());
		ActivityController<OfferwallActivity> wall = NativeX.launch(OfferwallActivity.class);
		// Waits for the three offers the test server serves.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return OfferManager.getInstance().size() == 3;
			}
		});
		View row = null;
		// Scans touchable views for the row whose offer is Berry Builder; if none matches, row
		// stays null and the click below throws.
		for (View view : wall.get().getWindow().getDecorView().getTouchables()) {
			if (view instanceof OfferwallRow && ((OfferwallRow) view).getOffer().getDisplayName().equals("Berry Builder")) {
				row = view;
			}
		}
		row.performClick();
		// peek, unlike get, leaves the intent queued for the launch below.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		// The test expects type 1 for a description opened from the wall; a missing extra would
		// read as the default 0.
		assertEquals(1, started.getIntExtra(OfferDescriptionActivity.EXTRA_OFFER_TYPE, 0));
		ActivityController<OfferDescriptionActivity> description = NativeX.launch(OfferDescriptionActivity.class);
		assertTrue(texts(description.get().getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Berry Builder", "Build your first berry farm")));

		// Index of the first tracked entry the proceed click can add.
		final int clicks = server.tracked.size();
		description.get().findViewById(OfferDescriptionLayout.ID_PROCEED).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait needs both the tracked click and a started activity, since the
				// assertions below read each.
				return server.tracked.size() > clicks && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		JSONObject click = server.tracked.get(clicks);
		// Joining the four fields checks them in one assertion: the click path, offer 102, the
		// currency id and the default Android ID android-1.
		assertEquals("Offer/Click 102 coins android-1", click.getString("Path") + " " + click.getString("OfferId") + " "
				+ click.getString("CurrencyId") + " " + click.getString("AndroidId"));
		assertEquals("market://details?id=com.example.berrybuilder", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(description.get().isFinishing());
		NativeX.close(description, wall);
	}

	@Test
	public void offersStayClickableWhenTheDescriptionClosesBeforeItsClickReturns() throws Exception {
		final NativeXServer server = NativeX.start();
		NativeX.createSession();
		// Downloads without a listener; the wait polls the offer count instead.
		OfferManager.downloadOffers(RuntimeEnvironment.getApplication(), null, SortOrder.FEATURED);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return OfferManager.getInstance().size() == 3;
			}
		});
		// Opens the description for the offer at index 1 with type 1, as a wall tap does.
		ActivityManager.startOfferDescriptionActivity(RuntimeEnvironment.getApplication(), OfferManager.getInstance().get(1), 1);
		ActivityController<OfferDescriptionActivity> description = NativeX.launch(OfferDescriptionActivity.class);
		final int clicks = server.tracked.size();
		description.get().findViewById(OfferDescriptionLayout.ID_PROCEED).performClick();
		// Closes the screen straight after the tap, while its click may still be in flight.
		NativeX.close(description);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.tracked.size() > clicks && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		// Once the click has answered, clicks must not stay disabled even though the screen that
		// sent it is gone.
		assertFalse(OfferClickManager.isClickDisabled());
	}
}
