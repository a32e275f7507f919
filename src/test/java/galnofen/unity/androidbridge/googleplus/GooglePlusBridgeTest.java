/*
 * Checks Google Plus login, logout and the +1 button through the bridge. The sign-in screen is
 * built as a real activity, and its result is fed back to the Unity activity. The static signedIn
 * account and the PlusClient reported list outlive a test, so both are reset before each one.
 * Login results reach Unity as callbacks. On success, the token and profile also go to the server
 * through the setGp API, which one test captures with a registered handler.
 */
package galnofen.unity.androidbridge.googleplus;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.SignInActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galnofen.android.Galnofen;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.unity.androidbridge.core.ObjectManager;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusBridgeTest {

	private static final String SESSION = "galnofen.unity.androidbridge.googleplus.GooglePlusSessionCallbackProxy";
	private static final String ONE_BUTTON = "galnofen.unity.androidbridge.googleplus.GooglePlusOneButtonCallbackProxy";

	/**
	 * Clears sign-in state left by an earlier test, so each test starts signed out with nothing
	 * reported.
	 */
	@Before
	public void signedOut() {
		SignInActivity.signedIn = null;
		PlusClient.reported.clear();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Logs in; the sign-in screen is answered by choosing the account, or by going back. Returns its intent. */
	private static Intent login(boolean chooseAccount) throws Exception {
		GooglePlusBridge.login();
		idle();
		Intent signIn = nextStarted();
		assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
		// The account is chosen by clicking the first child of the sign-in screen's content view.
		// The result code fed afterwards tells the Unity activity whether sign-in succeeded.
		if (chooseAccount) {
			Activity screen = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
			((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
		}
		shadowOf(UnityPlayer.currentActivity).receiveResult(signIn, chooseAccount ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		idle();
		return signIn;
	}

	@Test
	public void loginSendsTheTokenAndProfileToTheServer() throws Exception {
		launch(SESSION);
		// Slot 0 receives the request payload sent to setGp and slot 1 the server's response
		// payload, both filled by the handler below.
		final JSONObject[] setGp = new JSONObject[2];
		Galnofen.registerApiHandler(new BasicApiHandler() {
			@Override
			public String getApiMethod() {
				return "setGp";
			}

			@Override
			public void handleResponse(Api api, ApiPayload payload) {
				setGp[0] = api.getPayload();
				setGp[1] = payload.getPayload();
			}

			@Override
			public void handleFailure(Api api, ApiPayload payload) {
			}
		});
		assertFalse(GooglePlusBridge.isLoggedIn());
		Intent consent = login(true);
		assertTrue(GooglePlusBridge.isLoggedIn());
		assertEquals(1, sent("onGooglePlusLogin").length());
		assertEquals(0, sent("onGooglePlusLogin").getJSONObject(0).getJSONObject("params").length());
		assertTrue(setGp[0].getString("gptok").startsWith("ya29."));
		assertEquals("pip.orchard@gmail.com", setGp[0].getString("accountname"));
		assertEquals("Pip Orchard", setGp[0].getJSONObject("profile").getString("displayName"));
		assertEquals("104857600000000000001", setGp[1].getString("profileId"));

		// The token's consent screen, under the same request code, answered while the client stays connected.
		setGp[0] = null;
		shadowOf(UnityPlayer.currentActivity).receiveResult(consent, Activity.RESULT_OK, null);
		idle();
		assertNotNull("a granted consent sends the token", setGp[0]);
		// A refused consent logs the user out. Even so, a following login must be heard and
		// succeed without a sign-in result being fed.
		shadowOf(UnityPlayer.currentActivity).receiveResult(consent, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(GooglePlusBridge.isLoggedIn());
		int logins = sent("onGooglePlusLogin").length();
		GooglePlusBridge.login();
		idle();
		assertEquals("the next login is heard", logins + 1, sent("onGooglePlusLogin").length());
		assertTrue(GooglePlusBridge.isLoggedIn());
	}

	@Test
	public void aCancelledLoginIsToldAndTheNextLoginAsksAgain() throws Exception {
		launch(SESSION);
		// A cancelled sign-in reports a GooglePlusSessionCancelledException. The second login must
		// start the sign-in screen again, which login() asserts.
		login(false);
		JSONObject exception = sent("onGooglePlusLogin").getJSONObject(0).getJSONObject("params").getJSONObject("exception");
		assertEquals("GooglePlusSessionCancelledException", exception.getString("name"));
		assertFalse(GooglePlusBridge.isLoggedIn());
		login(true);
		assertTrue(GooglePlusBridge.isLoggedIn());
	}

	@Test
	public void logoutWithoutRevokeAsksForTheAccountAgainAndWithRevokeRevokes() throws Exception {
		launch(SESSION);
		login(true);
		GooglePlusBridge.logout(false);
		idle();
		assertFalse(GooglePlusBridge.isLoggedIn());
		assertEquals(1, sent("onGooglePlusLogout").length());
		// After a logout without revoking, the account must be chosen again, since login() expects
		// the sign-in screen once more.
		login(true);
		assertTrue(GooglePlusBridge.isLoggedIn());
		GooglePlusBridge.logout(true);
		idle();
		assertFalse(GooglePlusBridge.isLoggedIn());
		assertEquals(2, sent("onGooglePlusLogout").length());
		assertEquals(0, sent("onGooglePlusLogout").getJSONObject(1).getJSONObject("params").length());
		// Revoking is seen only through the message recorded in PlusClient.reported.
		assertTrue(PlusClient.reported.contains("access revoked for pip.orchard@gmail.com"));
	}

	@Test
	public void aPlusOneButtonLoadsAndItsClickStartsThePlusOne() throws Exception {
		launch(ONE_BUTTON);
		// A null URL loads no button. Only the call with a URL produces a load callback, hence the
		// count of one.
		GooglePlusBridge.loadPlusOneButton(null);
		GooglePlusBridge.loadPlusOneButton("http://games.example/prettypet");
		idle();
		assertEquals(1, sent("onGooglePlusOneButtonLoad").length());
		String objectId = sent("onGooglePlusOneButtonLoad").getJSONObject(0).getJSONObject("params").getJSONObject("plusOneButton").getString("objectId");
		((View) ObjectManager.getInstance().getObject(objectId)).performClick();
		idle();
		// Clicking the button starts an activity whose url extra is the button's URL, and reports
		// exactly one click.
		assertEquals("http://games.example/prettypet", nextStarted().getStringExtra("url"));
		assertEquals(1, sent("onGooglePlusOneButtonClick").length());
	}
}
