package com.nativex.monetization.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, its diagonal in inches, its density and its size class. The size
 * class of the screen measured last is kept for views that are given no screen size.
 */
public class DeviceScreenSize {

	public enum SCREEN_SIZE {
		SMALL,
		NORMAL,
		LARGE,
		XLARGE
	}

	/**
	 * Static and overwritten by each instance that is built; NORMAL until the first.
	 */
	private static SCREEN_SIZE lastScreenSize = SCREEN_SIZE.NORMAL;

	private final int widthPixels;
	private final int heightPixels;
	private final float diagonalInches;
	private final float density;
	private final SCREEN_SIZE screenSize;

	public DeviceScreenSize(Resources resources) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		// The physical size comes from the dpi. 1080 px at 420 dpi is about 2.57 in, and 1920 px
		// is about 4.57 in, which gives a diagonal of about 5.24 in.
		diagonalInches = (float) Math.hypot(widthPixels / metrics.xdpi, heightPixels / metrics.ydpi);
		density = metrics.density;
		// The mask drops the other layout bits. An undefined or unknown size falls to NORMAL.
		switch (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			screenSize = SCREEN_SIZE.SMALL;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			screenSize = SCREEN_SIZE.LARGE;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			screenSize = SCREEN_SIZE.XLARGE;
			break;
		default:
			screenSize = SCREEN_SIZE.NORMAL;
		}
		// Set in the constructor, so just measuring a screen changes what getDeviceScreenSize
		// returns.
		lastScreenSize = screenSize;
	}

	public static SCREEN_SIZE getDeviceScreenSize() {
		return lastScreenSize;
	}

	public float getDensity() {
		return density;
	}

	public float getDiagonalInches() {
		return diagonalInches;
	}

	public int getHeightPixels() {
		return heightPixels;
	}

	public SCREEN_SIZE getScreenSize() {
		return screenSize;
	}

	public int getWidthPixels() {
		return widthPixels;
	}
}
