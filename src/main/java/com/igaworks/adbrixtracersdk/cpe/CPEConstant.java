/*
 * Converts dp and sp sizes to whole pixels with the context's display metrics, and the int cast
 * drops the fraction instead of rounding.
 */
package com.igaworks.adbrixtracersdk.cpe;

import android.content.Context;
import android.util.TypedValue;

public class CPEConstant {
	public static int calculateDpSize(Context context, float dp) {
		// At density 2.0, 10.6 dp gives 21.2 px, which becomes 21.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int calculateTextSize(Context context, int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}
}
