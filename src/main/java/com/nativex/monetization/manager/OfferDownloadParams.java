package com.nativex.monetization.manager;

import com.google.gson.annotations.SerializedName;

/**
 * Which page of qualified offers to download.
 */
public class OfferDownloadParams {

	@SerializedName("StartingIndex")
	private int startingIndex;

	@SerializedName("MaxResults")
	private int maxResults;

	public OfferDownloadParams(int startingIndex, int maxResults) {
		this.startingIndex = startingIndex;
		this.maxResults = maxResults;
	}
}
