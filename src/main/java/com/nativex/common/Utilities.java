package com.nativex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utilities {

	public static boolean stringIsEmpty(String string) {
		// A whitespace-only string counts as empty.
		return string == null || string.trim().length() == 0;
	}

	/**
	 * A colour's red, green and blue as six hex digits, the form HTML takes after a '#'.
	 */
	public static String convertColorToRGBHex(int color) {
		// Alpha is masked off and the rest is zero-padded, so 0xFF00FF00 gives "00FF00".
		return String.format("%06X", color & 0xFFFFFF);
	}

	/**
	 * Encodes the characters a URL may not hold (spaces and the like), keeping its structure and
	 * any escapes it already has.
	 */
	public static String encodeUrl(String url) {
		// Characters in this list, '%' among them, pass through unchanged, so existing escapes are
		// not encoded twice.
		return Uri.encode(url, ":/?#[]@!$&'()*+,;=-._~%");
	}

	public static Bitmap decodeStream(InputStream inputStream) {
		return BitmapFactory.decodeStream(inputStream);
	}

	public static String convertStreamToString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = inputStream.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		inputStream.close();
		// Decoded as UTF-8 whatever charset the server declared.
		return bytes.toString("UTF-8");
	}

	/**
	 * The current time as UTC epoch milliseconds, the digits the server reads inside "/Date(...)/".
	 */
	public static String getDateTimeUtcAsString() {
		return String.valueOf(System.currentTimeMillis());
	}
}
