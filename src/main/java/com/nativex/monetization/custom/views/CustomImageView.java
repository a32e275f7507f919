package com.nativex.monetization.custom.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nativex.common.GetImageRequest;
import com.nativex.common.GetImageResponse;
import com.nativex.common.OnRequestCompletedListener;
import com.nativex.common.Response;
import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.manager.ImageCacheManager;

/**
 * An image view showing an image from the internet, kept in ImageCacheManager once downloaded.
 */
public class CustomImageView extends ImageView {

	/**
	 * The URL last asked for. A finished download is shown only if it still matches this.
	 */
	private String url = null;

	public CustomImageView(Context context) {
		super(context);
	}

	/** An image that arrives after the view was given another URL is kept, not shown. */
	public void setImageFromInternet(final String url) {
		// Set before the cache check, so a download still in flight for an earlier URL sees the
		// new one and stays hidden.
		this.url = url;
		Bitmap cached = ImageCacheManager.getInstance().getImage(url);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		GetImageRequest request = new GetImageRequest(url);
		request.setListener(new OnRequestCompletedListener() {
			@Override
			public void requestCompleted(boolean success, Response response) {
				Bitmap image = success ? ((GetImageResponse) response).getBitmapResponse() : null;
				if (image != null) {
					// Cached even when not shown, so asking for that URL again needs no download.
					ImageCacheManager.getInstance().putImage(url, image);
					// Compares the captured parameter with the field, which a later call may have
					// changed.
					if (url.equals(CustomImageView.this.url)) {
						setImageBitmap(image);
					}
				}
			}
		});
		AsyncTaskManager.getInstance().executeImmediate(request);
	}
}
