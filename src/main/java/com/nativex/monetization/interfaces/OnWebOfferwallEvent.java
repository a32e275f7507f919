/*
 * Callbacks for closing the web offer wall or sending feedback.
 */
package com.nativex.monetization.interfaces;

public interface OnWebOfferwallEvent {
	public void closeOfferwall();

	public void sendFeedback();
}
