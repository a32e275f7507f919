package com.nativex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nativex.advertiser.AdvertiserManager;
import com.nativex.advertiser.AdvertiserSessionManager;
import com.nativex.advertiser.NetworkConnectionManager;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.dialogs.custom.FeaturedOfferDialog;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.manager.OfferClickManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.manager.SessionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.NativeXServer;

/** What the NativeX tests share: the stand-in, a fresh SDK, and waiting on its background work. */
public class NativeX {

	public static final int APP_ID = 1000;

	/** Starts the stand-in (nothing earned on it yet) and initializes the monetization SDK anew for this test's application. */
	public static NativeXServer start() throws Exception {
		NativeXServer server = NativeXServer.start();
		// Nothing earned in earlier tests counts here.
		server.balances.clear();
		MonetizationManager.release();
		AdvertiserManager.release();
		// Requests an earlier test left running (the session its launch opened) are not heard here.
		AsyncTaskManager.cancelRequests();
		// Cleared so that hasSession() waits for this test's session.
		SessionManager.setSessionId(null);
		// A session asked for at the end of an earlier test never heard back: its request manager goes too.
		Field requests = ServerRequestManager.class.getDeclaredField("instance");
		requests.setAccessible(true);
		requests.set(null, null);
		// Nor is the connectivity of an earlier test's application.
		Field network = NetworkConnectionManager.class.getDeclaredField("instance");
		network.setAccessible(true);
		network.set(null, null);
		// Offer clicks start enabled, whatever an earlier test left.
		OfferClickManager.enableClick();
		// The currency picked on an earlier test's wall is not this one's.
		SelectedCurrencyManager.getInstance().release();
		AdvertiserSessionManager.setAdvertiserSession(null);
		Context app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID, so the server keys this device as "android-1".
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
		ApplicationInputs inputs = new ApplicationInputs();
		inputs.setAppId(APP_ID);
		inputs.setApplicationName("Pretty Pet Orchard");
		inputs.setPackageName(app.getPackageName());
		inputs.setPublisherUserId("install-1");
		// Initialized last, after every reset above.
		MonetizationManager.initialize(app, inputs);
		return server;
	}

	/** Opens a session and waits for it. */
	public static void createSession() throws Exception {
		MonetizationManager.createSession(new SessionListener() {
			@Override
			public void createSessionCompleted(boolean sessionStatus, boolean isOfferWallEnabled, String sessionStatusMessage) {
			}
		});
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SessionManager.hasSession();
			}
		});
	}

	/** Waits for the featured offer dialog to show, and gives it. */
	public static Dialog featuredDialog() throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The latest dialog can be another kind, so only a featured offer dialog that is
				// showing counts.
				return ShadowDialog.getLatestDialog() instanceof FeaturedOfferDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Launches the activity the app started last, which must be of that class. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> cls) {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails if the app started an activity of any other class.
		org.junit.Assert.assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup();
	}

	/**
	 * Destroys the SDK's screens, then waits for the session each opens as it closes, so that the next
	 * test finds none being opened.
	 */
	public static void close(ActivityController<?>... screens) throws Exception {
		for (ActivityController<?> screen : screens) {
			// Each screen goes through pause, stop and destroy in the lifecycle's order.
			screen.pause().stop().destroy();
		}
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SessionManager.hasSession();
			}
		});
	}

	/** The texts shown in a view and the views in it, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(String.valueOf(((TextView) view).getText()));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** Idles the main looper until the condition holds, failing after 20 seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The deadline is 20000 ms; each round sleeps 20 ms and then idles the main looper.
		for (long end = System.currentTimeMillis() + 20000; !condition.call() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more after the deadline, so the final state decides.
		assertTrue("timed out", condition.call());
	}
}
