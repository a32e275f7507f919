/*
 * Lays out a bold white text that stretches beside a 24 dp close icon from the theme. The two
 * strings are kept apart from the view, and showText picks one from the secondaryShown flag, so
 * setting the text that is not shown changes nothing visible until switchText flips the flag.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

/**
 * The call to action's title row: a close button and one of two texts, the first shown until
 * switchText brings the other.
 */
public class CTADialogTitle extends LinearLayout {

	private final TextView text;
	private final ImageView close;
	private String primaryText = null;
	private String secondaryText = null;
	private boolean secondaryShown = false;

	public CTADialogTitle(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		// 8 dp turned into pixels for the screen's density, used on all four sides.
		int padding = DensityManager.getDIP(context, 8);
		setPadding(padding, padding, padding, padding);
		text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		text.setTextSize(16);
		// Zero width with weight 1 lets the text take all the room the close icon leaves.
		addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		close = new ImageView(context);
		close.setImageDrawable(ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND));
		close.setContentDescription("Close");
		int size = DensityManager.getDIP(context, 24);
		addView(close, new LayoutParams(size, size));
	}

	public void setOnCloseListener(OnClickListener listener) {
		close.setOnClickListener(listener);
	}

	public void setPrimaryText(String primary) {
		primaryText = primary;
		showText();
	}

	/** The reward earned: that amount of the named currency. */
	public void setSecondaryText(String name, String reward) {
		// Example: name "Coins" and reward "50" give "You earned 50 Coins!".
		secondaryText = "You earned " + reward + " " + name + "!";
		showText();
	}

	public void switchText() {
		// Each call toggles the flag, so a second call brings the primary text back.
		secondaryShown = !secondaryShown;
		showText();
	}

	private void showText() {
		// The chosen string is still null if its setter was never called.
		text.setText(secondaryShown ? secondaryText : primaryText);
	}
}
