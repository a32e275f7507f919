package com.nativex.advertiser;

import com.nativex.common.Utilities;

/**
 * Manages the session information
 */
public class AdvertiserSessionManager {
	/**
	 * Both session ids are static and process-wide; null and empty both count as having no
	 * session.
	 */
	private static String publisherSessionId = null;
	private static String advertiserSessionId = null;
	
	private AdvertiserSessionManager() {}
	
	/**
	 * @return the advertiserSessionId
	 */
	public static String getAdvertiserSession() {
		return advertiserSessionId;
	}
	
	/**
	 * @return the publisherSessionId
	 */
	public static String getPublisherSession() {
		return publisherSessionId;
	}
	
	/**
	 * Checks if there is an advertiser session id
	 * 
	 * @return		true/false
	 */
	public static boolean hasAdvertiserSession() {
		return !Utilities.stringIsEmpty(advertiserSessionId);
	}
	
	/**
	 * Checks if there is an publisher session id
	 * 
	 * @return		true/false
	 */
	public static boolean hasPublisherSession() {
		return !Utilities.stringIsEmpty(publisherSessionId);
	}
	
	/**
	 * @param advertiserSessionId the advertiserSessionId to set
	 */
	public static void setAdvertiserSession(String advertiserSessionId) {
		AdvertiserSessionManager.advertiserSessionId = advertiserSessionId;
	}
	
	/**
	 * @param publisherSessionId the publisherSessionId to set
	 */
	public static void setPublisherSession(String publisherSessionId) {
		AdvertiserSessionManager.publisherSessionId = publisherSessionId;
	}
}
