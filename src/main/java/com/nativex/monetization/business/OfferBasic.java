package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An offer as the server lists it, with its reward in each of the app's currencies.
 */
public class OfferBasic {

	@SerializedName("DisplayName")
	private String displayName;

	@SerializedName("ShortConversionActionMessage")
	private String shortConversionActionMessage;

	@SerializedName("FullConversionActionMessage")
	private String fullConversionActionMessage;

	@SerializedName("SmallIconUrl")
	private String smallIconUrl;

	@SerializedName("ClickUrl")
	private String clickUrl;

	@SerializedName("Rewards")
	private List<VirtualCurrency> rewards;

	/** The index of the currency the user picked for this offer, in the order of the rewards. */
	private transient int selectedCurrencyIndex = 0;

	public String getClickUrl() {
		return clickUrl;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFullConversionActionMessage() {
		return fullConversionActionMessage;
	}

	/**
	 * Null when the server sends no Rewards.
	 */
	public List<VirtualCurrency> getRewards() {
		return rewards;
	}

	public int getSelectedCurrencyIndex() {
		return selectedCurrencyIndex;
	}

	public String getShortConversionActionMessage() {
		return shortConversionActionMessage;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

	/**
	 * A whitespace-only message counts as none.
	 */
	public boolean hasFullConvertionActionMessage() {
		return fullConversionActionMessage != null && fullConversionActionMessage.trim().length() > 0;
	}

	public void setSelectedCurrencyIndex(int selectedCurrencyIndex) {
		this.selectedCurrencyIndex = selectedCurrencyIndex;
	}
}
