/*
 * Tests MonetizationManager against NativeXServer: creating and ending sessions, redeeming what
 * advertiser actions earned, the web offer wall, and the featured offer dialog without a session.
 * Listener callbacks are recorded as strings in results, and answered waits until the first one
 * arrives. Every test begins with NativeX.start, which resets the SDK and the server's balances.
 */
package com.nativex.monetization;

import static com.nativex.NativeX.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.nativex.NativeX;
import com.nativex.advertiser.AdvertiserManager;
import com.nativex.monetization.activities.WebOfferwallActivity;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.OnSDKResult;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.manager.SessionManager;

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

import server.NativeXServer;

@RunWith(RobolectricTestRunner.class)
public class MonetizationManagerTest {

	/**
	 * JUnit creates a new instance for each test method, so this list starts empty in every test.
	 */
	private final List<String> results = new ArrayList<String>();

	private final SessionListener sessionListener = new SessionListener() {
		@Override
		public void createSessionCompleted(boolean sessionStatus, boolean isOfferWallEnabled, String sessionStatusMessage) {
			// Recorded as status, wall flag and message, for example "true true Session created".
			results.add(sessionStatus + " " + isOfferWallEnabled + " " + sessionStatusMessage);
		}
	};

	private final Callable<Boolean> answered = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			return !results.isEmpty();
		}
	};

	@Test
	public void createSessionOpensOneOnTheServer() throws Exception {
		NativeXServer server = NativeX.start();
		MonetizationManager.createSession(sessionListener);
		await(answered);
		assertEquals("[true true Session created]", results.toString());
		// server.sessions is keyed by session id, and the stored request carries the AppId.
		assertEquals(NativeX.APP_ID, server.sessions.get(SessionManager.getSessionId()).getInt("AppId"));
	}

	@Test
	public void unknownAppGetsNoSession() throws Exception {
		NativeX.start();
		// An app id the server does not know.
		com.nativex.monetization.manager.MonetizationSharedDataManager.getApplicationInputs().setAppId(999);
		MonetizationManager.createSession(sessionListener);
		await(answered);
		assertEquals("[false false Session could not be created]", results.toString());
	}

	@Test
	public void endedSessionIsNamedWhenTheNextOpens() throws Exception {
		NativeXServer server = NativeX.start();
		NativeX.createSession();
		String ended = SessionManager.getSessionId();
		MonetizationManager.endSession();
		// endSession clears the session without waiting on the server.
		assertFalse(SessionManager.hasSession());
		NativeX.createSession();
		org.json.JSONObject next = server.sessions.get(SessionManager.getSessionId());
		// The next session's request names the ended session and its end time in the
		// "/Date(millis)/" form; the server then drops the ended session.
		assertEquals(ended, next.getString("PreviousSessionId"));
		assertTrue(next.getString("PreviousSessionEndTime").matches("/Date\\(\\d+\\)/"));
		assertFalse(server.sessions.containsKey(ended));
	}

	@Test
	public void redeemHandsOverWhatActionsEarnedOnce() throws Exception {
		final NativeXServer server = NativeX.start();
		final int actions = server.actions.size();
		AdvertiserManager.initialize(Robolectric.buildActivity(android.app.Activity.class).setup().get(), false);
		AdvertiserManager.actionTaken(6);
		AdvertiserManager.actionTaken(7);
		final List<List<Balance>> redeemed = new ArrayList<List<Balance>>();
		CurrencyListenerV1 listener = new CurrencyListenerV1() {
			@Override
			public void onRedeem(List<Balance> balances) {
				redeemed.add(balances);
			}
		};
		// Both actions must reach the server before the first redeem, so that redeem sees them
		// both.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.actions.size() == actions + 2;
			}
		});
		MonetizationManager.redeemCurrency(null, listener, false);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return redeemed.size() == 1;
			}
		});
		MonetizationManager.redeemCurrency(null, listener, false);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return redeemed.size() == 2;
			}
		});
		// The first redeem hands over "70"; the second finds nothing left and gets an empty list.
		assertEquals("70", redeemed.get(0).get(0).getAmount());
		assertTrue(redeemed.get(1).isEmpty());
	}

	@Test
	public void webOfferWallShowsTheSessionPageAndSettlesWhenClosed() throws Exception {
		NativeX.start();
		NativeX.createSession();
		MonetizationManager.setSDKResultListener(resultListener);
		// The wall must load this page for the current session.
		String page = "http://127.0.0.1:" + NativeXServer.PORT + "/AfppApi/WebOfferwall.aspx?SessionId=" + SessionManager.getSessionId();
		MonetizationManager.showWebOfferWall();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<WebOfferwallActivity> wall = Robolectric.buildActivity(WebOfferwallActivity.class, started).setup();
		WebView view = (WebView) wall.get().findViewById(WebOfferwallActivity.LAYOUT_WEBVIEW_ID);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		for (int i = 0; i < 2; i++) {
			// Walls launched while this one is open finish at once.
			ActivityController<WebOfferwallActivity> second = Robolectric.buildActivity(WebOfferwallActivity.class, started).create();
			assertTrue(second.get().isFinishing());
			second.destroy();
		}
		// Destroying the wall settles it. Idling 2 s of looper time runs the delayed work that
		// reports ACTION_COMPLETE 2.
		wall.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("[ACTION_COMPLETE 2]", results.toString());
		// Waits for the session that closing the wall opens, so the next test finds none still
		// being opened.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SessionManager.hasSession();
			}
		});
	}

	@Test
	public void featuredOfferFailsWithoutASession() throws Exception {
		NativeX.start();
		MonetizationManager.setSDKResultListener(resultListener);
		MonetizationManager.showFeaturedOfferDialog(null);
		await(answered);
		// Without a session the dialog cannot be shown, which is reported as ACTION_FAILED with
		// type 3.
		assertEquals("[ACTION_FAILED 3]", results.toString());
	}

	/**
	 * Declared after the tests but, like every field, set before any test method runs.
	 */
	private final OnSDKResult resultListener = new OnSDKResult() {
		@Override
		public void onResult(SDKResult result, Integer type) {
			results.add(result + " " + type);
		}
	};
}
