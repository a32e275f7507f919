/*
 * Keeps its screens as children of one frame and shows only the child at the current index, hiding
 * the rest with GONE. Adding or removing a screen clamps that index and shows the screens again. A
 * horizontal drag past the touch slop is taken from the children, and on release a long enough
 * move steps one screen and tells the listener.
 */
package com.nativex.monetization.custom.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.nativex.monetization.interfaces.ScreenSwitcher;

/**
 * Shows one of its screens at a time; a swipe to the left or right brings the next or the
 * previous one, unless scrolling is disabled.
 */
public class HorizontalScreenSwitcher extends FrameLayout implements ScreenSwitcher {

	/**
	 * Stays -1 until the first screen is added; while it is -1, showCurrent hides every child.
	 */
	private int current = -1;
	private boolean scrollingDisabled = false;
	private float downX;
	private ScreenSwitcher.OnScreenChangedListener onScreenChanged = null;

	public HorizontalScreenSwitcher(Context context) {
		super(context);
	}

	public void addScreen(View screen) {
		addScreen(screen, getChildCount());
	}

	public void addScreen(View screen, int index) {
		addView(screen, index);
		// The first screen added becomes current, and later additions keep the number, so
		// inserting before the current screen changes which one is shown.
		current = Math.max(current, 0);
		showCurrent();
	}

	public void disableScrolling(boolean disable) {
		scrollingDisabled = disable;
	}

	/** The index of the screen shown, -1 when there is none. */
	public int getCurrentScreenIndex() {
		return current;
	}

	public View getScreenAt(int index) {
		return getChildAt(index);
	}

	public void removeScreen(int index) {
		removeViewAt(index);
		// Removing the only screen sets this back to -1; removing the shown last screen moves to
		// the new last one.
		current = Math.min(current, getChildCount() - 1);
		showCurrent();
	}

	public void setOnScreenChangedListener(ScreenSwitcher.OnScreenChangedListener listener) {
		onScreenChanged = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		}
		// The gesture is taken from the children only once a move passes the touch slop, so taps
		// still reach them.
		return !scrollingDisabled && event.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && !scrollingDisabled) {
			float moved = event.getX() - downX;
			// Example: on a 400-pixel-wide switcher a drag must cover more than 100 pixels; a move
			// to the left, negative, goes to the next screen.
			if (Math.abs(moved) > getWidth() / 4) {
				switchTo(current + (moved < 0 ? 1 : -1));
			}
		}
		return true;
	}

	private void switchTo(int index) {
		// A step past either end is ignored, and the listener hears nothing.
		if (index >= 0 && index < getChildCount() && index != current) {
			current = index;
			showCurrent();
			if (onScreenChanged != null) {
				onScreenChanged.onScreenChanged(current);
			}
		}
	}

	private void showCurrent() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
		}
	}
}
