/*
 * Completion callback; the history and offer downloads call it with their success flag.
 */
package com.nativex.monetization.listeners;

public interface ResponseListener {
	public void onComplete(boolean succeeded);
}
