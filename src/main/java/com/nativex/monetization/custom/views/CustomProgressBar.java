package com.nativex.monetization.custom.views;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The SDK's spinner, which spins while it is shown.
 */
public class CustomProgressBar extends ProgressBar {

	public CustomProgressBar(Context context) {
		super(context);
	}

	/**
	 * Only makes the bar visible; a default, indeterminate bar spins while it is shown.
	 */
	public void startAnimation() {
		setVisibility(VISIBLE);
	}
}
