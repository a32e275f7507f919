package com.nativex.monetization.ui;

/**
 * A size in density-independent pixels that depends on the screen's size class; setScreensizes
 * picks the one for the screen, in pixels, into size.
 */
public class ScreenDependendSize {

	private final int[] sizes;
	public int size;

	public ScreenDependendSize(int small, int normal, int large, int xlarge) {
		sizes = new int[] {small, normal, large, xlarge};
	}

	public static void setScreensizes(DeviceScreenSize screenSize, ScreenDependendSize... sizes) {
		for (ScreenDependendSize size : sizes) {
			// The size is indexed by ordinal, so the screen size enum must keep the constructor's
			// order: small, normal, large, xlarge. 33 dp at density 1.5 gives (int)(49.5 + 0.5) =
			// 50 pixels.
			size.size = (int) (size.sizes[screenSize.getScreenSize().ordinal()] * screenSize.getDensity() + 0.5f);
		}
	}
}
