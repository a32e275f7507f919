/*
 * Builds a row with a bold white title that fills the free width and a 24 dp themed close icon at
 * its end. Callers set the title and the close listener, and release clears the icon and all
 * children.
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
 * The featured offer dialog's title row: the title and a close button.
 */
public class FeaturedDialogTitle extends LinearLayout {

	private final TextView title;
	private final ImageView close;

	public FeaturedDialogTitle(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = DensityManager.getDIP(context, 8);
		setPadding(padding, padding, padding, padding);
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextSize(16);
		// Zero width with weight 1 makes the title fill what the icon leaves, so a long title
		// wraps and does not push the icon out.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		close = new ImageView(context);
		close.setImageDrawable(ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND));
		close.setContentDescription("Close");
		int size = DensityManager.getDIP(context, 24);
		addView(close, new LayoutParams(size, size));
	}

	/**
	 * Clears the icon's drawable and listener before removing the children; afterwards setTitle
	 * still changes the text view, but nothing is shown.
	 */
	public void release() {
		close.setImageDrawable(null);
		close.setOnClickListener(null);
		removeAllViews();
	}

	public void setOnCloseClickListener(OnClickListener listener) {
		close.setOnClickListener(listener);
	}

	public void setTitle(String text) {
		title.setText(text);
	}
}
