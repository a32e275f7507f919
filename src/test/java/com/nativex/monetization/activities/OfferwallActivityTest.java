/*
 * Robolectric tests of the offer wall against the test server. They cover sorting and currency
 * choice, the help button, reopening without a network, refusing a second wall while one shows,
 * recreation after the offers are lost, and loading a further batch on a pull. rows turns each
 * OfferwallRow in the list into the string of its texts. awaitRows waits until there are three
 * rows with a given first one, so a test can tell that a re-sort or currency switch has been
 * applied. The wall field holds the current screen for those helpers, and each test closes it
 * itself.
 */
package com.nativex.monetization.activities;

import static com.nativex.NativeX.await;
import static com.nativex.NativeX.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.nativex.NativeX;
import com.nativex.monetization.custom.views.CustomProgressBar;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.ui.OfferwallBottomBar;
import com.nativex.monetization.ui.OfferwallLayout;
import com.nativex.monetization.ui.OfferwallRow;
import com.nativex.monetization.ui.PullToLoadMoreView;
import com.nativex.monetization.ui.SortingBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OfferwallActivityTest {

	/**
	 * Read by rows, so it must be set before rows or awaitRows is called.
	 */
	private ActivityController<OfferwallActivity> wall;

	/** Each offer row's texts: reward, name, short message. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		// Only OfferwallRow children count; other children of the list, such as a progress view,
		// are skipped.
		ViewGroup list = (ViewGroup) wall.get().findViewById(OfferwallLayout.ID_OFFER_LIST);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof OfferwallRow) {
				// List formatting gives strings like "[30\nOrchard Coins, Seed Sprinter, Install
				// and finish the first race]", with the amount and currency name split by a
				// newline.
				rows.add(texts(list.getChildAt(i)).toString());
			}
		}
		return rows;
	}

	private void awaitRows(final String firstRow) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// rows() is rebuilt on each poll, so the check sees the list as it is currently
				// drawn.
				return rows().size() == 3 && rows().get(0).equals(firstRow);
			}
		});
	}

	/** Picks the spinner's item; a spinner tells of its item once laid out, as it does of the first one. */
	private void select(int spinner, int item) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((Spinner) wall.get().findViewById(spinner)).setSelection(item);
		// The second idle gives the wall time to handle the new selection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void wallShowsTheServersOffersSortedAndInThePickedCurrency() throws Exception {
		NativeX.start();
		ActivityManager.startOfferWallActivity(RuntimeEnvironment.getApplication());
		wall = NativeX.launch(OfferwallActivity.class);
		// Featured order puts Seed Sprinter first with 30 coins.
		awaitRows("[30\nOrchard Coins, Seed Sprinter, Install and finish the first race]");
		assertTrue(rows().get(1).contains("Berry Builder"));

		// Sort item 1 puts Berry Builder first, worth 50 coins.
		select(SortingBar.ID_SORT_SPINNER, 1);
		awaitRows("[50\nOrchard Coins, Berry Builder, Build your first berry farm]");
		assertTrue(rows().get(1).contains("Seed Sprinter"));

		// Currency item 1 keeps that order but shows rewards in Orchard Gems, 5 for Berry Builder.
		select(SortingBar.ID_CURRENCY_SPINNER, 1);
		awaitRows("[5\nOrchard Gems, Berry Builder, Build your first berry farm]");
		wall.get().findViewById(OfferwallBottomBar.ID_QUESTION_MARK).performClick();
		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InterstitialActivity.class.getName(), help.getComponent().getClassName());
		// The help page is served by the local test server and passed through the interstitial's
		// URL extra.
		assertTrue(help.getStringExtra(InterstitialActivity.EXTRA_URL).startsWith("http://127.0.0.1:18401/AfppApi/FAQ.aspx?"));
		NativeX.close(wall);
	}

	@Test
	public void aWallOpenedAgainOfflineKeepsTheCurrencyPickedAndShowsNoProgressAfterASort() throws Exception {
		NativeX.start();
		ActivityManager.startOfferWallActivity(RuntimeEnvironment.getApplication());
		wall = NativeX.launch(OfferwallActivity.class);
		awaitRows("[30\nOrchard Coins, Seed Sprinter, Install and finish the first race]");
		select(SortingBar.ID_CURRENCY_SPINNER, 1);
		NativeX.close(wall);
		// Keeps the active network so it can be restored before the test ends, then sets none so
		// the reopened wall has no connection.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ActivityManager.startOfferWallActivity(RuntimeEnvironment.getApplication());
		wall = NativeX.launch(OfferwallActivity.class);
		// A sort while offline must not leave a progress view in the list, which the loop below
		// checks.
		select(SortingBar.ID_SORT_SPINNER, 1);
		// The currency picked before closing, index 1, survives the reopen.
		assertEquals(1, SelectedCurrencyManager.getInstance().getSelectedCurrencyIndex());
		ViewGroup list = (ViewGroup) wall.get().findViewById(OfferwallLayout.ID_OFFER_LIST);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertFalse(list.getChildAt(i) instanceof CustomProgressBar);
		}
		shadowOf(connectivity).setActiveNetworkInfo(network);
		NativeX.close(wall);
	}

	@Test
	public void wallsOpenedOverTheShowingOneFinishAtOnce() throws Exception {
		NativeX.start();
		ActivityManager.startOfferWallActivity(RuntimeEnvironment.getApplication());
		wall = NativeX.launch(OfferwallActivity.class);
		// Two attempts show the refusal holds each time while the first wall shows; each refused
		// wall is destroyed.
		for (int i = 0; i < 2; i++) {
			// Built without an intent and only created, which is enough for it to finish.
			ActivityController<OfferwallActivity> second = Robolectric.buildActivity(OfferwallActivity.class).create();
			assertTrue(second.get().isFinishing());
			second.destroy();
		}
		NativeX.close(wall);
	}

	@Test
	public void aWallRecreatedFromItsSavedStateDownloadsTheOffersAgain() throws Exception {
		NativeX.start();
		ActivityManager.startOfferWallActivity(RuntimeEnvironment.getApplication());
		wall = NativeX.launch(OfferwallActivity.class);
		awaitRows("[30\nOrchard Coins, Seed Sprinter, Install and finish the first race]");
		// The process went away, and the offers it held with it.
		OfferManager.getInstance().clear();
		wall.recreate();
		awaitRows("[30\nOrchard Coins, Seed Sprinter, Install and finish the first race]");
		NativeX.close(wall);
	}

	@Test
	public void aPullPastTheLastOfferLoadsTheNextBatch() throws Exception {
		NativeX.start();
		ActivityManager.startOfferWallActivity(RuntimeEnvironment.getApplication());
		// Only created here, so the batch size of 2 is in place before the remaining lifecycle
		// steps run.
		wall = Robolectric.buildActivity(OfferwallActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
		OfferManager.getInstance().setBatchSize(2);
		wall.start().postCreate(null).resume().visible();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Two of the three offers are shown and more remain on the server.
				return rows().size() == 2 && OfferManager.getInstance().hasMore();
			}
		});
		((PullToLoadMoreView) wall.get().findViewById(OfferwallLayout.ID_OFFER_LIST)).onPullToRefreshBottom();
		// The pull brings Pond Puzzles, the third offer, as the next batch.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows().size() == 3 && rows().get(2).contains("Pond Puzzles");
			}
		});
		// After the third offer nothing is left to load.
		assertFalse(OfferManager.getInstance().hasMore());
		NativeX.close(wall);
	}
}
