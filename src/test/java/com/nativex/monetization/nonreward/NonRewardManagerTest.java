/*
 * Drives NonRewardManager against the server that NativeX.start brings up, checking that banners
 * and interstitials load the server's ad and that a banner needs a session. Each listener records
 * its callback in the shared results list. Tests poll the answered callable through NativeX.await
 * until something arrives, so results.get(0) is the first callback. A test calls NativeX.start,
 * and usually NativeX.createSession, before asking for an ad; the session-less test shows what
 * happens when createSession is skipped.
 */
package com.nativex.monetization.nonreward;

import static com.nativex.NativeX.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.nativex.NativeX;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.activities.InterstitialActivity;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.BannerCreated;
import com.nativex.monetization.listeners.OnInterstitialDownloadComplete;
import com.nativex.monetization.listeners.OnSDKResult;
import com.nativex.monetization.manager.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NonRewardManagerTest {

	/**
	 * Robolectric's application context, passed to each NonRewardManager call; its shadow records
	 * the activities started from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance per test, so each test starts with an empty list. Banners,
	 * download flags and SDK-result strings all land here in arrival order.
	 */
	private final List<Object> results = new ArrayList<Object>();

	private final BannerCreated bannerListener = new BannerCreated() {
		@Override
		public void bannerCreated(NonRewardBanner banner) {
			// A null banner is stored as the string "no banner", so a failed creation still makes
			// answered true and reads clearly in results.toString().
			results.add(banner == null ? "no banner" : banner);
		}
	};

	private final OnInterstitialDownloadComplete interstitialListener = new OnInterstitialDownloadComplete() {
		@Override
		public void downloadComplete(boolean success) {
			// success is autoboxed, so results.get(0) compares equal to Boolean true.
			results.add(success);
		}
	};

	private final Callable<Boolean> answered = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			// Polled by NativeX.await; it turns true at the first callback of any kind.
			return !results.isEmpty();
		}
	};

	@Test
	public void bannerLoadsTheServersAd() throws Exception {
		NativeX.start();
		NativeX.createSession();
		// The true return only accepts the request; the banner itself comes later through the
		// listener, hence the await.
		assertTrue(NonRewardManager.createBanner(app, bannerListener));
		await(answered);
		NonRewardBanner banner = (NonRewardBanner) results.get(0);
		// The shadow WebView keeps the HTML last passed to loadDataWithBaseURL, and the server's
		// ad text must appear in it.
		assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("Seed Sprinter"));
		assertEquals(android.view.View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void interstitialShowsTheServersAd() throws Exception {
		NativeX.start();
		NativeX.createSession();
		// The third argument true shows the ad on download; storedInterstitialIsShownOnce passes
		// false, and no activity starts until showPendingInterstitial.
		assertTrue(NonRewardManager.createInterstitial(app, interstitialListener, true));
		await(answered);
		assertEquals(true, results.get(0));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
		// Building InterstitialActivity from the captured intent runs its lifecycle so its content
		// view exists; its first child, an Interstitial, must hold the dismiss hook in its loaded
		// HTML.
		android.view.ViewGroup content = Robolectric.buildActivity(InterstitialActivity.class, started).setup().get().findViewById(android.R.id.content);
		assertTrue(shadowOf((Interstitial) content.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("webview:dismissView"));
	}

	@Test
	public void storedInterstitialIsShownOnce() throws Exception {
		NativeX.start();
		NativeX.createSession();
		NonRewardManager.createInterstitial(app, interstitialListener, false);
		await(answered);
		// With the show flag false, the download completes without starting any activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(NonRewardManager.showPendingInterstitial(app));
		assertEquals(InterstitialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Installed only after the first show, so this listener catches just the result of the
		// second call.
		MonetizationManager.setSDKResultListener(new OnSDKResult() {
			@Override
			public void onResult(SDKResult result, Integer type) {
				results.add(result + " " + type);
			}
		});
		// The first show used up the pending interstitial, so a second call returns false and
		// reports through the SDK result listener instead.
		assertTrue(!NonRewardManager.showPendingInterstitial(app));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return results.size() == 2;
			}
		});
		// Index 0 holds the download flag, so the SDK result string, formatted by the listener
		// above, is at index 1.
		assertEquals("ACTION_FAILED 6", results.get(1));
	}

	@Test
	public void bannerWithoutASessionFails() throws Exception {
		NativeX.start();
		// No createSession in this test: the banner request must fail for want of a session.
		NonRewardManager.destroyBanner();
		// The listener has already stored the null-banner entry by the time createBanner returns
		// false, so results is checked without awaiting.
		assertTrue(!NonRewardManager.createBanner(app, bannerListener));
		assertEquals("[no banner]", results.toString());
		// The test then waits until a session exists, even though it never calls createSession
		// itself.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SessionManager.hasSession();
			}
		});
	}
}
