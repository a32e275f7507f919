/*
 * Robolectric tests of YiView against AdServer. They check the shown ad and its close button by
 * pixel, a single view report however often the ad is drawn, a tap opening the ad's link through
 * YiActivity, and the close button hiding the view. Every test starts from showAd, which polls the
 * main looper until the view reports an ad.
 */
package a.b.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.AdServer;

/**
 * Native graphics makes Canvas drawing fill real pixels, which the pixel checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YiViewTest {

	/** Has YM put a YiView on a new activity and waits until it shows the ad fetched from the server. */
	private static YiView showAd() throws Exception {
		AdServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		YM.getInstance(activity);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The YiView is expected to be the last child added to the content frame.
		YiView view = (YiView) content.getChildAt(content.getChildCount() - 1);
		// Tries up to 100 rounds of 50 ms, about 5 s, idling the main looper each time so posted
		// UI work runs.
		for (int i = 0; i < 100 && !view.hasShowAd(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(view.hasShowAd());
		return view;
	}

	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Taps the view where it shows (as a user sees it before tapping). */
	private static void tap(View view, float x, float y) {
		draw(view);
		// Only ACTION_DOWN is sent, with no ACTION_UP, so the view must act on the down event
		// alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void showsTheFetchedAdWithItsCloseButton() throws Exception {
		YiView view = showAd();
		Bitmap bitmap = draw(view);
		// An opaque pixel at y 100 and a transparent one at y 200 place the ad's lower edge
		// between them. The top-right corner must hold the close button's colour.
		assertEquals(255, Color.alpha(bitmap.getPixel(10, 100)));
		assertEquals(0, Color.alpha(bitmap.getPixel(10, 200)));
		assertEquals(0xFFC62828, bitmap.getPixel(view.getWidth() - 2, 2));
	}

	@Test
	public void anAdDrawnAgainIsReportedAsViewedOnce() throws Exception {
		YiView view = showAd();
		int id = AdAgency.getInstance(view).getAds().lastElement().getId();
		int views = AdServer.start().events("view", id);
		for (int i = 0; i < 3; i++) {
			draw(view);
		}
		// Waits up to about 2 s for the first new report, then 200 ms more, so a duplicate report
		// would arrive before the count is checked.
		for (int i = 0; i < 100 && AdServer.start().events("view", id) == views; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		assertEquals(views + 1, AdServer.start().events("view", id));
	}

	@Test
	public void tapOnTheAdOpensItsLink() throws Exception {
		tap(showAd(), 10, 10);
		Intent yi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(YiActivity.class.getName(), yi.getComponent().getClassName());
		String url = yi.getBundleExtra("bundle").getString("url");
		assertTrue(url, url.startsWith("http://m.gamedownloads.example/game/"));

		// Starting YiActivity with the same intent must forward the URL as ACTION_VIEW and then
		// finish.
		YiActivity activity = Robolectric.buildActivity(YiActivity.class, yi).setup().get();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeButtonTakesTheViewAway() throws Exception {
		YiView view = showAd();
		tap(view, view.getWidth() - 2, 2);
		assertFalse(view.hasShowAd());
		assertEquals(View.GONE, view.getVisibility());
	}
}
