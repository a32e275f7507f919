/*
 * Callback given a session status, an offer-wall flag and a message.
 */
package com.nativex.monetization.listeners;

public interface SessionListener {
	public void createSessionCompleted(boolean sessionStatus, boolean isOfferWallEnabled, String sessionStatusMessage);
}
