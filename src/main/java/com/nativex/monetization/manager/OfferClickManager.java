package com.nativex.monetization.manager;

import android.os.SystemClock;

/**
 * Keeps an offer from being clicked twice: once a click is under way, others wait until it
 * enables clicks again, or for a few seconds at most.
 */
public class OfferClickManager {

	private static final long MAX_DISABLED = 3000;

	private static long disabledAt = -1;

	public static void disableClick() {
		disabledAt = SystemClock.uptimeMillis();
	}

	public static void enableClick() {
		disabledAt = -1;
	}

	public static boolean isClickDisabled() {
		// -1 means enabled. A disable lapses after 3 s: disabled at 10000 ms of uptime, clicks
		// work again at 13000.
		return disabledAt >= 0 && SystemClock.uptimeMillis() - disabledAt < MAX_DISABLED;
	}
}
