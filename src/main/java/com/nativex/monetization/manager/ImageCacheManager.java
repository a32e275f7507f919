/*
 * Holds bitmaps in a map keyed by URL. releaseLater schedules a clear on the main looper,
 * releaseNow clears at once, and stopReleasingCache or a later releaseLater cancels a clear still
 * pending, so reopening a screen in time keeps the images.
 */
package com.nativex.monetization.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The downloaded images by URL, released a while after the SDK's screens close unless one opens
 * again before then.
 */
public class ImageCacheManager {

	/**
	 * Milliseconds before a scheduled release empties the map.
	 */
	private static final long RELEASE_DELAY = 5000;

	private static ImageCacheManager instance = null;

	private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable release = new Runnable() {
		@Override
		public void run() {
			images.clear();
		}
	};

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public Bitmap getImage(String url) {
		return images.get(url);
	}

	public void putImage(String url, Bitmap image) {
		images.put(url, image);
	}

	public void releaseNow() {
		// Dropping the pending release keeps it from later clearing images stored after this call.
		handler.removeCallbacks(release);
		images.clear();
	}

	public void releaseLater() {
		// Removing the earlier post first restarts the countdown, so at most one release is ever
		// pending.
		handler.removeCallbacks(release);
		handler.postDelayed(release, RELEASE_DELAY);
	}

	public void stopReleasingCache() {
		handler.removeCallbacks(release);
	}
}
