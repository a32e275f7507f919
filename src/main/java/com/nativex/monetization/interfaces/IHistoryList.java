/*
 * Lets the history screen drive its view: it loads the items an ItemManager holds, wires a
 * load-more click, toggles progress, reports a failed load and releases the view.
 */
package com.nativex.monetization.interfaces;

import android.view.View;

import com.nativex.monetization.business.GetOfferHistoryResponseData;
import com.nativex.monetization.manager.ItemManager;

/**
 * A view that shows the offer history.
 */
public interface IHistoryList {
	public void loadHistory(ItemManager<GetOfferHistoryResponseData> manager);

	public void setOnLoadMore(View.OnClickListener listener);

	public void showProgress(boolean show);

	public void loadMoreFailed();

	public void release();
}
