/*
 * Keeps the chosen backgrounds and text colours in fields, and each setter rebuilds the whole
 * StateListDrawable or ColorStateList from all of them, so they can be set in any order.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * A button whose background and text colour are set for its pressed and normal (and focused)
 * states.
 */
public class AdvancedButton extends Button {

	private Drawable pressedBackground = null;
	private Drawable depressedBackground = null;
	private int pressedTextColor;
	private int depressedTextColor;
	private int focusedTextColor;

	public AdvancedButton(Context context) {
		super(context);
	}

	/**
	 * Afterwards a background setter builds a drawable from only the one background set then.
	 */
	public void release() {
		pressedBackground = null;
		depressedBackground = null;
		setBackgroundDrawable(null);
	}

	public void setBackgroundDepressedDrawable(Drawable background) {
		depressedBackground = background;
		setBackgrounds();
	}

	public void setBackgroundPressedDrawable(Drawable background) {
		pressedBackground = background;
		setBackgrounds();
	}

	public void setDepressedTextColor(int color) {
		depressedTextColor = color;
		setTextColors();
	}

	public void setFocusedTextColor(int color) {
		focusedTextColor = color;
		setTextColors();
	}

	public void setPressedTextColor(int color) {
		pressedTextColor = color;
		setTextColors();
	}

	private void setBackgrounds() {
		StateListDrawable backgrounds = new StateListDrawable();
		if (pressedBackground != null) {
			// Added before the fallback, because a StateListDrawable uses the first state set that
			// matches.
			backgrounds.addState(new int[] {android.R.attr.state_pressed}, pressedBackground);
		}
		if (depressedBackground != null) {
			// An empty state set matches every state, so it acts as the normal background.
			backgrounds.addState(new int[0], depressedBackground);
		}
		setBackgroundDrawable(backgrounds);
	}

	private void setTextColors() {
		// Rows match in order, pressed before focused before the rest; a colour never set is 0,
		// which is fully transparent.
		setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {android.R.attr.state_focused}, {}},
				new int[] {pressedTextColor, focusedTextColor, depressedTextColor}));
	}
}
