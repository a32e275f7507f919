package com.nativex.monetization.manager;

import android.content.Context;

import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.theme.ThemeManager;

/**
 * The application context and inputs the monetization SDK works with, process-wide.
 */
public class MonetizationSharedDataManager {

	private static Context context = null;
	private static ApplicationInputs applicationInputs = null;

	public static ApplicationInputs getApplicationInputs() {
		return applicationInputs;
	}

	public static String getApplicationName() {
		// Null until setApplicationInputs is called.
		return applicationInputs == null ? null : applicationInputs.getApplicationName();
	}

	public static Context getContext() {
		return context;
	}

	/** Whether MonetizationManager was initialized. */
	public static boolean isManagerInstantiated() {
		// Only the inputs count, so a context set without them still reads as not initialized.
		return applicationInputs != null;
	}

	public static void setApplicationInputs(ApplicationInputs inputs) {
		applicationInputs = inputs;
	}

	public static void setContext(Context context) {
		MonetizationSharedDataManager.context = context;
	}

	/**
	 * Loads the theme again when an SDK screen opens after the last one reset it.
	 */
	public static void checkTheme() {
		// load only sets a flag, so calling this again is harmless.
		if (!ThemeManager.isLoaded()) {
			ThemeManager.load();
		}
	}
}
