/*
 * Returns the context's display metrics, whose widthPixels and heightPixels give the screen size
 * in pixels.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.util.DisplayMetrics;

public class ApDisplaySetter {
	public static DisplayMetrics getDisplayXY(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
