/*
 * A LinearLayout with only the plain context constructor and no added behaviour.
 */
package com.igaworks.adbrixtracersdk.cpe.common;

import android.content.Context;
import android.widget.LinearLayout;

public class RepeatBGLinearLayout extends LinearLayout {
	public RepeatBGLinearLayout(Context context) {
		super(context);
	}
}
