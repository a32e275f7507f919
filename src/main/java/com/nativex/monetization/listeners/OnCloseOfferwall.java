/*
 * Callback with one method, closeOfferwall, that takes no arguments.
 */
package com.nativex.monetization.listeners;

public interface OnCloseOfferwall {
	public void closeOfferwall();
}
