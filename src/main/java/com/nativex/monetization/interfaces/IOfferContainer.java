/*
 * Lets a caller drive a view of offers, shown as a list or a grid, through one set of methods: it
 * adds offers by their index in OfferManager, manages a load-more control and progress, switches
 * the grid mode, scrolls and releases the view.
 */
package com.nativex.monetization.interfaces;

import android.view.View;

/**
 * A view that shows the offers OfferManager holds.
 */
public interface IOfferContainer {
	public void addLoadMore(View.OnClickListener loadMoreClick);

	public boolean isGridView();

	public void addOffer(int indexInManager, boolean first);

	public void clearOffers();

	public int getOffersPerScreen(int width, int height);

	public void hideProgress();

	public void loadOffersFromOfferManager(View.OnClickListener loadMore);

	public void release();

	public void removeLoadMore();

	public void reset();

	public void scrollToOffer(int index);

	public void showInGrid(boolean value);

	public void showProgress();
}
