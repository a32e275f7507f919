package com.nativex.monetization.ui;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Places an SDK screen's panel: the whole screen, and on tablets a centred panel with a margin
 * around it.
 */
public class MainLayoutParams extends RelativeLayout.LayoutParams {

	public MainLayoutParams(Activity activity, DeviceScreenSize screenSize) {
		super(MATCH_PARENT, MATCH_PARENT);
		addRule(RelativeLayout.CENTER_IN_PARENT);
		// On extra-large screens a tenth of each side is kept as margin: a 1280x800 screen gets
		// 128 and 80 pixels.
		if (screenSize.getScreenSize() == DeviceScreenSize.SCREEN_SIZE.XLARGE) {
			setMargins(screenSize.getWidthPixels() / 10, screenSize.getHeightPixels() / 10,
					screenSize.getWidthPixels() / 10, screenSize.getHeightPixels() / 10);
		}
	}
}
