package com.nativex.monetization.dialogs.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * An SDK dialog: no window title, its views stacked in a column on the dialog's own background.
 */
public class BaseDialog extends Dialog {

	private final LinearLayout content;

	public BaseDialog(Context context) {
		this(context, 0);
	}

	/**
	 * @param dialogLayout the theme of the dialog's window, 0 for the default one.
	 */
	public BaseDialog(Context context, int dialogLayout) {
		super(context, dialogLayout);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window, so only the column's background from setDialogBackground shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		setContentView(content);
	}

	public void addView(View view) {
		content.addView(view);
	}

	public void addView(View view, LinearLayout.LayoutParams params) {
		content.addView(view, params);
	}

	public void setDialogBackground(Drawable background) {
		content.setBackgroundDrawable(background);
	}
}
