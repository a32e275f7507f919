/*
 * Hands out one shared LruCache of bitmaps per name, creating it on first request; the single
 * instance and the synchronized get mean every caller asking for the same name shares one cache.
 */
package com.igaworks.adbrixtracersdk.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;

/**
 * Named in-memory bitmap caches of 4 MB each.
 */
public class ImageCacheFactory {
	private static ImageCacheFactory instance = new ImageCacheFactory();
	private HashMap<String, LruCache<String, Bitmap>> caches = new HashMap<String, LruCache<String, Bitmap>>();

	public static ImageCacheFactory getInstance() {
		return instance;
	}

	public synchronized LruCache<String, Bitmap> get(String name) {
		LruCache<String, Bitmap> cache = caches.get(name);
		if (cache == null) {
			// The limit counts bytes because sizeOf returns each bitmap's byte count: a 512x512
			// ARGB_8888 bitmap weighs 1 MB, so four of them fill a cache.
			cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
			caches.put(name, cache);
		}
		return cache;
	}
}
