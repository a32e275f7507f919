/*
 * Adds one 8 dp square dot for each addItem, with 4 dp on each side. After every change it
 * repaints all dots, so only the dot at the selected index is opaque white.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.nativex.monetization.manager.DensityManager;

/**
 * A row of dots, one for each screen of a switcher, the dot of the screen shown lit.
 */
public class ViewFlingerScroller extends LinearLayout {

	/**
	 * At -1 every dot stays dimmed until setSelected is called.
	 */
	private int selected = -1;

	public ViewFlingerScroller(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void addItem() {
		int size = DensityManager.getDIP(getContext(), 8);
		LayoutParams params = new LayoutParams(size, size);
		params.setMargins(size / 2, 0, size / 2, 0);
		addView(new View(getContext()), params);
		light();
	}

	public void removeItem(int index) {
		// The selected index is kept, so removing a dot before it lights the next one.
		removeViewAt(index);
		light();
	}

	public void setSelected(int index) {
		selected = index;
		light();
	}

	private void light() {
		for (int i = 0; i < getChildCount(); i++) {
			// 0x66FFFFFF is white at alpha 0x66, about 40 percent opaque.
			getChildAt(i).setBackgroundColor(i == selected ? Color.WHITE : 0x66FFFFFF);
		}
	}
}
