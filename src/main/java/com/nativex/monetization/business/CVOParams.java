/*
 * Holds the video URL, action URL, currency id and offer id, which Gson reads by the JSON names
 * below.
 */
package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

/**
 * A complex video offer's parameters, as a page gives them in a "complexvideo://{json}" link.
 */
public class CVOParams {

	@SerializedName("VideoUrl")
	private String videoUrl;

	@SerializedName("ActionUrl")
	private String actionUrl;

	@SerializedName("SelectedCurrencyId")
	private String selectedCurrencyId;

	@SerializedName("OfferId")
	private long offerId;

	public String getActionUrl() {
		return actionUrl;
	}

	public long getOfferId() {
		return offerId;
	}

	public String getSelectedCurrencyId() {
		return selectedCurrencyId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * All three strings must be present and the offer id positive; Gson leaves a missing OfferId
	 * at 0, so such params fail here.
	 */
	public boolean isComplete() {
		return videoUrl != null && actionUrl != null && selectedCurrencyId != null && offerId > 0;
	}
}
