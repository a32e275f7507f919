/*
 * Converts dip values to pixels through the context's display metrics, and measures an activity's
 * screen as a DeviceScreenSize.
 */
package com.nativex.monetization.manager;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import com.nativex.monetization.ui.DeviceScreenSize;

public class DensityManager {

	/** Density-independent pixels in pixels of the context's screen. */
	public static int getDIP(Context context, float dip) {
		// The cast truncates rather than rounds: 10 dip at density 1.33 gives 13.3, returned as
		// 13.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	public static DeviceScreenSize getDeviceScreenSize(Activity activity) {
		// Building one also records its size class as the one the static getter returns.
		return new DeviceScreenSize(activity.getResources());
	}
}
