package com.nativex.monetization.enums;

/**
 * The orders the server lists offers in; the sorting bar shows each by its label.
 */
public enum SortOrder {
	FEATURED("Featured"),
	REWARD("Highest reward");

	private final String label;

	private SortOrder(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		// Returns the label, so lists show "Highest reward" rather than "REWARD".
		return label;
	}
}
