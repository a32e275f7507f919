/*
 * Robolectric tests of the history screen. Each test records clicks on downloaded offers against
 * the test server under its own Android ID, ends the session, then launches the history activity
 * and checks what it shows or does. The shared helper fills the done list from the click callbacks
 * and waits until it holds one result per clicked offer, so the history opens only after every
 * click has answered. The history controller it leaves in the field is closed after each test. The
 * tests cover the entry list, restoring from saved state, a grid on a wide screen and the
 * small-screen table.
 */
package com.nativex.monetization.activities;

import static com.nativex.NativeX.await;
import static com.nativex.NativeX.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.nativex.NativeX;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SortOrder;
import com.nativex.monetization.listeners.ResponseListener;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.HistoryManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.ui.HistoryList;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	/**
	 * Collects click results; the wait compares its size with the number of offers just clicked,
	 * which works because JUnit gives each test method a fresh instance and so an empty list.
	 */
	private final List<String> done = new java.util.ArrayList<String>();
	/**
	 * Set by clickOffers to the launched history screen and closed after each test by close.
	 */
	private ActivityController<HistoryActivity> history;

	/** Clicks Berry Builder on a device of its own, with no session open after; the history screen opens one. */
	private void clickBerryBuilder(String androidId) throws Exception {
		// In featured order the offer at index 1 is Berry Builder, the title clickOffers waits to
		// see.
		clickOffers(androidId, 1);
	}

	/** Clicks those of the wall's offers, as clickBerryBuilder does. */
	private void clickOffers(String androidId, final int... offers) throws Exception {
		NativeX.start();
		// The Android ID is set before the session is created, so the session and its clicks carry
		// an ID no other test uses.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		NativeX.createSession();
		// Clearing first makes the indices passed in refer to the freshly downloaded offers rather
		// than any left from an earlier test.
		OfferManager.getInstance().clear();
		OfferManager.downloadOffers(RuntimeEnvironment.getApplication(), new ResponseListener() {
			@Override
			public void onComplete(boolean succeeded) {
				for (int offer : offers) {
					// Clicks are sent from inside the download callback, after the offers have
					// been fetched, so get(offer) can find them.
					ServerRequestManager.getInstance().saveOfferClick(RuntimeEnvironment.getApplication(), OfferManager.getInstance().get(offer), 1,
							new OnTaskCompletedListener() {
						@Override
						public void onTaskCompleted(String result) {
							done.add(result);
						}
					});
				}
			}
		}, SortOrder.FEATURED);
		// Waits until every requested click has answered; with offers 0, 1 and 2 that means three
		// results in done.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done.size() == offers.length;
			}
		});
		// Drops intents queued so far, so the next started activity a test reads is one started
		// later by the history screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Must come after the clicks, which need the session created above.
		SessionManager.endSession();
		ActivityManager.startHistoryActivity(RuntimeEnvironment.getApplication());
		history = NativeX.launch(HistoryActivity.class);
		// Callers get the history screen already drawn, with Berry Builder's title in its window.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(history.get().getWindow().getDecorView()).contains("Berry Builder");
			}
		});
	}

	@After
	public void close() throws Exception {
		NativeX.close(history);
	}

	@Test
	public void historyListsTheClickedOfferWhoseCompleteLeavesForItsMarketPage() throws Exception {
		clickBerryBuilder("android-history-list");
		// One click was made, so the history holds exactly one entry.
		assertEquals(1, HistoryManager.getInstance().size());
		List<String> shown = texts(history.get().getWindow().getDecorView());
		// Passing the shown texts as the message prints them if an expected string is missing.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Berry Builder", "Pending", "Reward: 50 Orchard Coins")));

		View entry = history.get().findViewById(HistoryList.ID_ENTRY);
		entry.performClick();
		// The complete button is looked up only after the entry has been tapped.
		history.get().findViewById(HistoryList.ID_COMPLETE).performClick();
		// The market link is read from the intent the history screen started on completing.
		assertEquals("market://details?id=com.example.berrybuilder", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void historyRecreatedFromItsSavedStateIsDownloadedAgain() throws Exception {
		clickBerryBuilder("android-history-restore");
		// The process went away, and the history it held with it.
		HistoryManager.getInstance().clear();
		// recreate hands the saved state to a new activity instance; since the history was cleared
		// just before, the title can only reappear if it is downloaded again.
		history.recreate();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(history.get().getWindow().getDecorView()).contains("Berry Builder");
			}
		});
	}

	@Test
	@Config(qualifiers = "w600dp-h800dp")
	public void anEntryTappedBesideTheExtendedOneIsExtendedAboveTheRowItBelongsTo() throws Exception {
		// Three clicks give the grid three entries, which the test reads by their position in the
		// list.
		clickOffers("android-history-grid", 0, 1, 2);
		// The entries' shared parent is reached through the first view bearing ID_ENTRY.
		ViewGroup list = (ViewGroup) history.get().findViewById(HistoryList.ID_ENTRY).getParent();
		list.getChildAt(0).performClick();
		// Idling the main looper for a second lets the first tap's change run before the second
		// tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Both entries lie in the grid's first row, so the tapped one is extended above it.
		assertTrue(list.getChildAt(1).getTop() < list.getChildAt(0).getTop());
	}

	@Test
	@Config(qualifiers = "small")
	public void smallScreensShowTheHistoryAsATable() throws Exception {
		clickBerryBuilder("android-history-table");
		List<String> shown = texts(history.get().getWindow().getDecorView());
		// subList takes the four column headers and the first row's name, starting at the Name
		// header wherever it sits among the other texts.
		assertEquals(Arrays.asList("Name", "Date", "Reward", "Status", "Berry Builder"), shown.subList(shown.indexOf("Name"), shown.indexOf("Name") + 5));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("50 Orchard Coins", "Pending")));
	}
}
