package com.nativex.monetization.manager;

import android.app.Activity;

import com.nativex.monetization.ui.DeviceScreenSize;

public class DensityManager {

	public static DeviceScreenSize getDeviceScreenSize(Activity activity) {
		return new DeviceScreenSize(activity.getResources().getDisplayMetrics());
	}
}
