package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

/**
 * An offer as the server lists it.
 */
public class OfferBasic {

	@SerializedName("DisplayName")
	private String displayName;

	public String getDisplayName() {
		return displayName;
	}
}
