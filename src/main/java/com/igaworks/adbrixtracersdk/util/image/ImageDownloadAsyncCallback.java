package com.igaworks.adbrixtracersdk.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

/**
 * Receives a downloaded image on the main thread: caches it, shows it in the target, hides the
 * progress view, then hands it to onResultCustom.
 */
public abstract class ImageDownloadAsyncCallback {
	String url;
	LruCache<String, Bitmap> cache;
	private ImageView target;
	private View progress;

	public ImageDownloadAsyncCallback(String url, ImageView target, LruCache<String, Bitmap> cache, View progress) {
		this.url = url;
		this.target = target;
		this.cache = cache;
		this.progress = progress;
	}

	/**
	 * Runs on the main thread because it touches views. Each of cache, target and progress may be
	 * null and is then skipped.
	 */
	void onResult(Bitmap result) {
		// The url is the key ImageDownloader looks up before it fetches.
		if (cache != null)
			cache.put(url, result);
		if (target != null)
			target.setImageBitmap(result);
		if (progress != null)
			progress.setVisibility(View.GONE);
		onResultCustom(result);
	}

	public abstract void onResultCustom(Bitmap result);
}
