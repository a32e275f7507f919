/*
 * Static holder for the session id and listener. createSession and endSession only delegate to
 * ServerRequestManager; the id changes only through setSessionId.
 */
package com.nativex.monetization.manager;

import com.nativex.common.Utilities;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.listeners.SessionListener;

/**
 * The monetization session: its id while one is open, and the listener told of each new one.
 */
public class SessionManager {

	private static String sessionId = null;
	private static SessionListener sessionListener = null;

	public static void createSession() {
		ServerRequestManager.getInstance().createSession();
	}

	public static void endSession() {
		ServerRequestManager.getInstance().endSession();
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static SessionListener getSessionListener() {
		return sessionListener;
	}

	public static boolean hasSession() {
		// Whether a session exists is decided by the id alone, through Utilities.stringIsEmpty.
		return !Utilities.stringIsEmpty(sessionId);
	}

	/**
	 * The id stored here is what the featured-offer and qualified-offer request bodies send.
	 */
	public static void setSessionId(String sessionId) {
		SessionManager.sessionId = sessionId;
	}

	public static void setSessionListener(SessionListener listener) {
		sessionListener = listener;
	}
}
