package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

/**
 * One of the app's currencies; where it is a reward, with the amount paid in it.
 */
public class VirtualCurrency {

	@SerializedName("Id")
	private String id;

	@SerializedName("DisplayName")
	private String displayName;

	/**
	 * Stays 0 when the server sends no Amount.
	 */
	@SerializedName("Amount")
	private int amount;

	public int getAmount() {
		return amount;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getId() {
		return id;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
