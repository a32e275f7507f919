package com.nativex.monetization.theme;

/**
 * The theme of the SDK's screens: loaded when one opens (MonetizationSharedDataManager.checkTheme)
 * and dropped when one closes.
 */
public class ThemeManager {

	private static boolean loaded = false;

	public static boolean isLoaded() {
		return loaded;
	}

	public static void load() {
		loaded = true;
	}

	public static void reset() {
		loaded = false;
	}
}
