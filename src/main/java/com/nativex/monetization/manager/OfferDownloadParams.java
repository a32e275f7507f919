/*
 * The paging window sent with offer and history downloads, which Gson writes under the annotated
 * names.
 */
package com.nativex.monetization.manager;

import com.google.gson.annotations.SerializedName;
import com.nativex.monetization.enums.SortOrder;

/**
 * Which page of qualified offers to download, and in which order.
 */
public class OfferDownloadParams {

	/**
	 * Both callers pass the count of items already held, so each request continues after them.
	 */
	@SerializedName("StartingIndex")
	private int startingIndex;

	@SerializedName("MaxResults")
	private int maxResults;

	@SerializedName("SortOrder")
	private SortOrder sortOrder;

	public OfferDownloadParams(int startingIndex, int maxResults, SortOrder sortOrder) {
		this.startingIndex = startingIndex;
		this.maxResults = maxResults;
		this.sortOrder = sortOrder;
	}
}
