/*
 * Exercises the Facebook bridge's session, Graph API, photo upload and dialog calls against a
 * launched host, and checks the results by the callback messages each call sends to Unity. Session
 * tests read their callbacks without idle, while API and dialog answers are read only after idle.
 * Each call's cargo JSON must come back unchanged in its answer. Calls made while logged out must
 * come back with typed exceptions. A last test covers the system language and copying a photo to
 * the gallery.
 */
package galnofen.unity.androidbridge.facebook;

import static galnofen.TestHost.idle;
import static galnofen.TestHost.launch;
import static galnofen.TestHost.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookBridgeTest {

	/**
	 * Fully qualified names of the callback proxies handed to launch, one for each callback
	 * interface the tests listen on.
	 */
	private static final String SESSION = "galnofen.unity.androidbridge.facebook.FacebookSessionCallbackProxy";
	private static final String API = "galnofen.unity.androidbridge.facebook.FacebookApiCallbackProxy";
	private static final String DIALOG = "galnofen.unity.androidbridge.facebook.FacebookDialogCallbackProxy";

	/**
	 * Returns the params of the index-th message sent for the method, counting from zero in send
	 * order.
	 */
	private static JSONObject params(String method, int index) throws Exception {
		return sent("\"method\":\"" + method + "\"").getJSONObject(index).getJSONObject("params");
	}

	/**
	 * Writes a few fixed bytes to a new temporary file, giving the upload and gallery tests a
	 * small file whose length and contents can be compared.
	 */
	private static File photo() throws Exception {
		File file = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		out.close();
		return file;
	}

	@Test
	public void loginAndLogoutAreToldToUnity() throws Exception {
		launch(SESSION);
		FacebookBridge.loginForRead();
		assertTrue(FacebookBridge.isLoggedIn());
		String token = FacebookBridge.getAccessToken();
		FacebookBridge.loginForRead("[\"email\"]");
		FacebookBridge.loginForPublish("[\"publish_actions\"]");
		// Differing tokens show that the later logins each replaced the session. Together with the
		// first login, that makes three login callbacks.
		assertFalse("each login opens a new session", token.equals(FacebookBridge.getAccessToken()));
		assertEquals(3, sent("onFacebookLogin").length());
		assertFalse(params("onFacebookLogin", 2).has("exception"));

		FacebookBridge.logout();
		assertFalse(FacebookBridge.isLoggedIn());
		assertEquals("", FacebookBridge.getAccessToken());
		assertEquals(1, sent("onFacebookLogout").length());
	}

	@Test
	public void loginWithTheOtherKindOfPermissionFails() throws Exception {
		launch(SESSION);
		FacebookBridge.logout();
		// A read login with a publish permission and a publish login with a read permission each
		// fail, and the second failure's reason names the offending permission in parentheses.
		FacebookBridge.loginForRead("[\"publish_stream\"]");
		FacebookBridge.loginForPublish("[\"email\"]");
		assertFalse(FacebookBridge.isLoggedIn());
		assertEquals("FacebookSessionException", params("onFacebookLogin", 0).getJSONObject("exception").getString("name"));
		assertTrue(params("onFacebookLogin", 1).getJSONObject("exception").getString("reason").contains("(email)"));
	}

	@Test
	public void graphCallAnswersWithItsObjectAndTheCargo() throws Exception {
		launch(API);
		FacebookBridge.loginForRead();
		FacebookBridge.executeApi("me", "{}", "[]", "GET", "{\"level\":3}");
		idle();
		JSONObject response = params("onFacebookApiRespond", 0);
		assertEquals("Orchard Player", response.getJSONObject("graphObject").getString("name"));
		assertEquals(3, response.getJSONObject("cargo").getInt("level"));
		assertFalse(response.has("exception"));
	}

	@Test
	public void uploadedPhotoLandsOnTheUsersPhotos() throws Exception {
		launch(API);
		FacebookBridge.loginForRead();
		File photo = photo();
		// The upload's answer is the first API callback and carries the new photo id. The listing
		// after it is the second callback, and its first entry must be that photo, with the given
		// message and the file's byte length.
		FacebookBridge.executeUploadPhotoApi(photo.getPath(), "{\"message\":\"My orchard\"}", "{\"shot\":1}");
		FacebookBridge.executeApi("me/photos", "{}", "[]", "GET", "{}");
		idle();
		String id = params("onFacebookApiRespond", 0).getJSONObject("graphObject").getString("id");
		JSONObject uploaded = params("onFacebookApiRespond", 1).getJSONObject("graphObject").getJSONArray("data").getJSONObject(0);
		assertEquals(id, uploaded.getString("id"));
		assertEquals("My orchard", uploaded.getString("message"));
		assertEquals(photo.length(), uploaded.getLong("bytes"));
	}

	@Test
	public void dialogsAnswerWithThePostAndTheCargo() throws Exception {
		launch(DIALOG);
		assertTrue(FacebookBridge.canPresentShareDialog());
		assertTrue(FacebookBridge.canPresentOpenGraphActionDialog());
		FacebookBridge.loginForRead();
		FacebookBridge.showShareDialog("{\"link\":\"http://games.example/prettypet\"}", "{\"from\":\"share\"}");
		FacebookBridge.showDialog("feed", "{\"name\":\"Pretty Pet Orchard\"}", "{\"from\":\"feed\"}");
		FacebookBridge.showOpenGraphActionDialog("{\"action_type\":\"games.celebrate\"}", "{\"from\":\"og\"}");
		idle();
		// Dialog answers are checked in the order the dialogs were shown, by each cargo's from
		// value: share, feed, og.
		for (int i = 0; i < 3; i++) {
			JSONObject response = params("onFacebookDialogRespond", i);
			assertTrue(response.getJSONObject("value").has("post_id"));
			assertEquals(new String[] { "share", "feed", "og" }[i], response.getJSONObject("cargo").getString("from"));
		}
	}

	@Test
	public void callsWhileLoggedOutFail() throws Exception {
		// Launching with two proxies lets both the API failure and the dialog failure be heard in
		// one test.
		launch(API, DIALOG);
		FacebookBridge.logout();
		FacebookBridge.executeApi("me", "{}", "[]", "GET", "{}");
		FacebookBridge.showShareDialog("{}", "{}");
		idle();
		JSONObject api = params("onFacebookApiRespond", 0);
		assertEquals("FacebookApiException", api.getJSONObject("exception").getString("name"));
		assertEquals("Invalid OAuth access token.", api.getJSONObject("exception").getString("reason"));
		assertEquals(0, api.getJSONObject("graphObject").length());
		assertEquals("FacebookDialogException", params("onFacebookDialogRespond", 0).getJSONObject("exception").getString("name"));
	}

	@Test
	public void photoIsCopiedToTheGallery() throws Exception {
		launch();
		assertEquals("en", FacebookBridge.GetSystemLanguage());
		File photo = photo();
		FacebookBridge.SavePhotoToGallery(photo.getPath());
		// The copy is announced by the first broadcast, a media scanner request whose data URI
		// points at the copied file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File copy = new File(Uri.parse(scan.getDataString()).getPath());
		assertTrue(copy.getName().startsWith("PrettyPetOrchard_"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
	}
}
