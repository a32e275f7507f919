package com.nativex.monetization.ui;

import android.util.DisplayMetrics;

/**
 * The screen's size in pixels and its diagonal in inches.
 */
public class DeviceScreenSize {

	private final int widthPixels;
	private final int heightPixels;
	private final float diagonalInches;

	public DeviceScreenSize(DisplayMetrics metrics) {
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		diagonalInches = (float) Math.hypot(widthPixels / metrics.xdpi, heightPixels / metrics.ydpi);
	}

	public float getDiagonalInches() {
		return diagonalInches;
	}

	public int getHeightPixels() {
		return heightPixels;
	}

	public int getWidthPixels() {
		return widthPixels;
	}
}
