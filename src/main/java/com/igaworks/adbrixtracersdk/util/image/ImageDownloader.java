/*
 * Loads an image for a callback. A cache hit is posted straight to the main thread; otherwise a
 * daemon thread fetches and decodes the URL over HTTP and posts the result. Delivery sets the
 * given image view and then calls the callback's onResult, which caches the bitmap and updates the
 * callback's own target and progress view.
 */
package com.igaworks.adbrixtracersdk.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches images on a background thread, or from the callback's cache, and delivers them on the
 * main thread. An image that can't be fetched or decoded is not delivered.
 */
public class ImageDownloader {
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The callback must not be null, since its cache is read here and its onResult is called on
	 * delivery; null options decode with defaults.
	 */
	public void download(final String url, final ImageView imageView, final BitmapFactory.Options options, final View progress, final ImageDownloadAsyncCallback callback) {
		if (url == null || url.length() < 1)
			return;
		// A cached bitmap skips both the network and the progress view.
		Bitmap cached = callback.cache == null ? null : callback.cache.get(url);
		if (cached != null) {
			deliver(cached, imageView, callback);
			return;
		}
		if (progress != null)
			progress.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Connect and read each give up after 5 seconds; the exception lands in the
					// catch and nothing is delivered.
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					InputStream in = connection.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
					in.close();
					if (bitmap != null)
						deliver(bitmap, imageView, callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Daemon, so a pending download does not keep the process's JVM alive on its own.
		thread.setDaemon(true);
		thread.start();
	}

	private void deliver(final Bitmap bitmap, final ImageView imageView, final ImageDownloadAsyncCallback callback) {
		// Views may only be touched on the main thread, hence the post, even for a bitmap taken
		// from the cache.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (imageView != null)
					imageView.setImageBitmap(bitmap);
				callback.onResult(bitmap);
			}
		});
	}
}
