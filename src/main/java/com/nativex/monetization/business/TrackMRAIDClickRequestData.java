/*
 * Holds an offer id and a session id as a Gson-serializable body, written under the OfferId and
 * SessionId keys; both stay null until set.
 */
package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

public class TrackMRAIDClickRequestData  {

	@SerializedName("OfferId")
	private String offerId;
	
	@SerializedName("SessionId")
	private String sessionId;
	
	public String getOfferId() {
		return offerId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
