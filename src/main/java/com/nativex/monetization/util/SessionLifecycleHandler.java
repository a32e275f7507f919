/*
 * Records the current UTC date-time as the previous session's end time whenever the session
 * pauses, through a new SharedPreferenceManager; resuming does nothing.
 */
package com.nativex.monetization.util;

import com.nativex.common.Utilities;
import com.nativex.monetization.manager.SharedPreferenceManager;

public class SessionLifecycleHandler {	
	
	public void isPausing(){
		String timestamp = Utilities.getDateTimeUtcAsString();
		
		SharedPreferenceManager spm = new SharedPreferenceManager();
		spm.storePreviousSessionEndTime(timestamp);
	}
	
	public void isResuming(){
	}
	
}
