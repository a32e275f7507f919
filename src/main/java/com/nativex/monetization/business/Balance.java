/*
 * One amount from a redeem reply, which Gson reads from its Amount field and keeps as text.
 */
package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

/**
 * One redeemed currency balance.
 */
public class Balance {

	@SerializedName("Amount")
	private String amount;

	public String getAmount() {
		return amount;
	}
}
