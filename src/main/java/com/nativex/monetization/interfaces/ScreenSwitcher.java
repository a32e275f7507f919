package com.nativex.monetization.interfaces;

/**
 * A view showing one of its screens at a time.
 */
public interface ScreenSwitcher {

	/**
	 * Hears which screen the switcher shows after each change.
	 */
	interface OnScreenChangedListener {
		public void onScreenChanged(int index);
	}
}
