package com.nativex.monetization.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nativex.common.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's art, kept in the app's assets.
 */
public class ImageService {

	/** The image in that asset file, or null when there is none. */
	public Drawable loadDrawableFromAssets(Context context, String file) {
		try {
			InputStream in = context.getAssets().open(file);
			try {
				// Null too when the file does not decode as an image.
				return Drawable.createFromStream(in, file);
			} finally {
				// Closed in finally, whether or not decoding succeeds.
				in.close();
			}
		} catch (IOException e) {
			Log.e("ImageService: no asset " + file, e);
			return null;
		}
	}
}
