/*
 * Checks that sharing a score or a picture starts the Google Plus app with the expected share
 * intent, with only the Unity activity built before each test. The score share puts the score
 * ahead of the description text. The picture share sends the image as a content URI with a PNG
 * type.
 */
package galnofen.unity.androidbridge.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Sharing needs only the Unity activity; the picture is decoded, hence native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GooglePlusShareTest {

	@Before
	public void unity() {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aScoreIsSharedInTheGooglePlusApp() {
		GooglePlusBridge.ShareGooglePlusScore("120");
		Intent share = nextStarted();
		assertEquals("com.google.android.apps.plus", share.getPackage());
		assertEquals("PrettyPetOrchard", share.getStringExtra("title"));
		// The score string is the first line of the description, followed by the fixed welcome
		// text.
		assertTrue(share.getStringExtra("description").startsWith("120\nWelcome to Fruit Pong."));
	}

	@Test
	public void aPictureIsSharedInTheGooglePlusApp() {
		GooglePlusBridge.ShareGooglePlusPicture("example/photo.png");
		Intent share = nextStarted();
		assertEquals("com.google.android.apps.plus", share.getPackage());
		assertEquals("image/png", share.getType());
		// The picture reaches the app as a content URI, not as a file path.
		assertEquals("content", share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
	}
}
