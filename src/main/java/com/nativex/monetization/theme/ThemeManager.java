package com.nativex.monetization.theme;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The theme of the SDK's screens: loaded when one opens (MonetizationSharedDataManager.checkTheme)
 * and dropped when one closes.
 */
public class ThemeManager {

	private static boolean loaded = false;
	/**
	 * One theme for the process. load and reset only flip the flag and keep the same theme object.
	 */
	private static final Theme theme = new Theme();

	public static int getColor(ThemeElementTypes type) {
		return theme.getColor(type);
	}

	/** The part's drawable, or null when the theme gives the part only a colour. */
	public static Drawable getDrawable(ThemeElementTypes type) {
		return theme.getDrawable(type);
	}

	/** The theme's drawables are new on each call, so each is a new instance already. */
	public static Drawable getDrawable(ThemeElementTypes type, boolean newInstance) {
		return theme.getDrawable(type);
	}

	public static Theme getTheme() {
		return theme;
	}

	public static boolean isLoaded() {
		return loaded;
	}

	public static void load() {
		loaded = true;
	}

	public static void reset() {
		// After a reset, the next screen's checkTheme loads the theme again.
		loaded = false;
	}

	/** The part's drawable as the view's background, or else its colour. */
	public static void setViewBackground(View view, ThemeElementTypes type) {
		Drawable drawable = getDrawable(type);
		// The drawable wins; the colour is used only when the theme gives none.
		if (drawable != null) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackgroundColor(getColor(type));
		}
	}
}
