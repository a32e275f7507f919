package com.nativex.common;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * GetImageResponse
 */
public class GetImageResponse extends Response {
	private volatile Bitmap bitmapResponse = null;
	
	/**
	 * GetImageResponse
	 */
	public GetImageResponse() {
		setResponseType(Response.TYPE.OTHER);
	}
	
	/**
	 * Returns BitMap response
	 * 
	 * @return		Bitmap Response
	 */
	public Bitmap getBitmapResponse() {
		return this.bitmapResponse;
	}
	
	/**
	 * Checks the stream and sets the bitmap response if from the stream
	 * 
	 * @param inputStream		Input Stream
	 */
	@Override
	public void setResponse(InputStream inputStream) {
		// The constructor sets the type to OTHER, so the bitmap path is taken unless the type is
		// changed afterwards.
		if (this.getResponseType() == Response.TYPE.OTHER) {
			this.bitmapResponse = Utilities.decodeStream(inputStream);
			if (this.bitmapResponse != null) {
				super.setRawResponse("Image(" + this.bitmapResponse.getWidth() + "x" + this.bitmapResponse.getHeight() + ")");
			} else {
				// A failed decode leaves the bitmap null, so callers must null-check
				// getBitmapResponse.
				super.setRawResponse("Downloading image failed");
			}
		} else {
			super.setResponse(inputStream);
		}
	}
	
}
