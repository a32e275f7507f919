/*
 * Robolectric tests of the featured offer dialog shown over a plain activity. showFeaturedOffer
 * starts the test server and a session and registers an SDK result listener that records each
 * result with its type. It then shows the dialog and returns it. Both tests check that the view is
 * reported complete with type 3 only once the dialog, or the description it opened, has been
 * closed.
 */
package com.nativex.monetization.dialogs.custom;

import static com.nativex.NativeX.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.nativex.NativeX;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.OnSDKResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeaturedOfferDialogTest {

	/**
	 * Each entry is the result and its type joined by a space, as in "ACTION_COMPLETE 3".
	 */
	private final List<String> results = new ArrayList<String>();

	/** Shows the featured offer over an activity and waits for the dialog. */
	private Dialog showFeaturedOffer() throws Exception {
		NativeX.start();
		NativeX.createSession();
		MonetizationManager.setSDKResultListener(new OnSDKResult() {
			@Override
			public void onResult(SDKResult result, Integer type) {
				results.add(result + " " + type);
			}
		});
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		MonetizationManager.showFeaturedOfferDialog(game);
		return NativeX.featuredDialog();
	}

	private void waitStandardDelay() {
		// Two seconds of main looper time let delayed callbacks run, so any pending result has
		// been reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void dialogShowsTheServersFeaturedOfferAndClosedCompletesItsView() throws Exception {
		Dialog dialog = showFeaturedOffer();
		View window = dialog.getWindow().getDecorView();
		assertTrue(texts(window).containsAll(Arrays.asList("Seed Sprinter", "Install and finish the first race", "Get it!")));
		ArrayList<View> close = new ArrayList<View>();
		// The close button is found by its content description, not by an id.
		window.findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		close.get(0).performClick();
		waitStandardDelay();
		assertEquals("[ACTION_COMPLETE 3]", results.toString());
	}

	@Test
	public void getItOpensTheOffersDescriptionWhichCompletesTheViewWhenItCloses() throws Exception {
		Dialog dialog = showFeaturedOffer();
		dialog.findViewById(FeaturedDialogBody.ID_BUTTON).performClick();
		// Get it! dismisses the dialog and starts the description with offer type 3.
		assertTrue(!dialog.isShowing());
		assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getIntExtra(OfferDescriptionActivity.EXTRA_OFFER_TYPE, 0));
		ActivityController<OfferDescriptionActivity> description = NativeX.launch(OfferDescriptionActivity.class);
		assertTrue(texts(description.get().getWindow().getDecorView()).contains("Seed Sprinter"));
		waitStandardDelay();
		// While the description is open no result is reported, even after the delay.
		assertTrue(results.isEmpty());
		NativeX.close(description);
		waitStandardDelay();
		assertEquals("[ACTION_COMPLETE 3]", results.toString());
	}
}
