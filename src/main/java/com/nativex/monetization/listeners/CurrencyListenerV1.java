/*
 * Callback handed the list of Balance values passed to onRedeem.
 */
package com.nativex.monetization.listeners;

import com.nativex.monetization.business.Balance;

import java.util.List;

public interface CurrencyListenerV1 {
	public void onRedeem(List<Balance> balances);
}
