package com.nativex.monetization.ui;

/**
 * What the sorting bar tells of the user's picks.
 */
public interface SortByListener {
	/**
	 * Each method gets the position of the new pick in its list.
	 */
	public void onCurrencyChange(int newIndex);

	public void onSortSelectionChange(int newIndex);
}
