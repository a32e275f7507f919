/*
 * Singleton holding a mutable currency list and the index of the user's pick in it. OfferManager
 * clears and refills that list from the offers' rewards after each successful download.
 */
package com.nativex.monetization.manager;

import com.nativex.monetization.business.VirtualCurrency;

import java.util.ArrayList;
import java.util.List;

/**
 * The currencies the offer wall's offers pay in, and the one the user picked.
 */
public class SelectedCurrencyManager {

	private static SelectedCurrencyManager instance = null;

	/**
	 * Handed out by reference, so callers edit this list in place.
	 */
	private final List<VirtualCurrency> currencies = new ArrayList<VirtualCurrency>();
	/**
	 * Starts at 0, the first currency, and returns to 0 on release.
	 */
	private int selectedCurrencyIndex = 0;

	public static synchronized SelectedCurrencyManager getInstance() {
		if (instance == null) {
			instance = new SelectedCurrencyManager();
		}
		return instance;
	}

	public List<VirtualCurrency> getCurrencies() {
		return currencies;
	}

	public int getSelectedCurrencyIndex() {
		return selectedCurrencyIndex;
	}

	public void setSelectedCurrencyIndex(int index) {
		selectedCurrencyIndex = index;
	}

	public void release() {
		currencies.clear();
		selectedCurrencyIndex = 0;
	}
}
