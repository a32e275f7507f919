package com.nativex.monetization.manager;

import android.content.Context;

import com.nativex.common.OnRequestCompletedListener;
import com.nativex.common.Response;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.business.VirtualCurrency;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.communication.responses.GetQualifiedOffersResponse;
import com.nativex.monetization.enums.SortOrder;
import com.nativex.monetization.listeners.ResponseListener;

import java.util.List;

/**
 * The offers of the native offer wall, downloaded a batch at a time in the order the user sorts
 * them by. The currencies they pay in are the ones the user picks from.
 */
public class OfferManager extends ItemManager<OfferBasic> {

	private static OfferManager instance = null;
	private static boolean downloading = false;
	/**
	 * Static, so whichever listener was set last hears the result.
	 */
	private static ResponseListener onDownloadOffers = null;

	private OfferBasic selectedOffer = null;

	public static synchronized OfferManager getInstance() {
		if (instance == null) {
			instance = new OfferManager();
		}
		return instance;
	}

	public static boolean isDownloading() {
		return downloading;
	}

	/** The listener that hears how the running download ends, in place of the one it began with. */
	public static void setOnDownloadOffersListener(ResponseListener listener) {
		onDownloadOffers = listener;
	}

	/** Downloads the next batch of offers. */
	public static void downloadOffers(Context context, ResponseListener listener, SortOrder sortOrder) {
		// Set before the request and cleared when it answers, whatever the outcome.
		downloading = true;
		onDownloadOffers = listener;
		ServerRequestManager.getInstance().getQualifiedOffers(new OfferDownloadParams(getInstance().size(), getInstance().getBatchSize(), sortOrder),
				new OnRequestCompletedListener() {
			@Override
			public void requestCompleted(boolean success, Response response) {
				downloading = false;
				if (success) {
					getInstance().addBatch(((GetQualifiedOffersResponse) response).getOffers());
					// Rebuilt from every offer held, not just the new batch.
					getInstance().collectCurrencies();
				}
				// Read when the answer comes, not at start, so a listener set during the download
				// hears how it ends.
				if (onDownloadOffers != null) {
					onDownloadOffers.onComplete(success);
				}
			}
		});
	}

	public void setSelectedOffer(OfferBasic offer) {
		selectedOffer = offer;
	}

	private void collectCurrencies() {
		List<VirtualCurrency> currencies = SelectedCurrencyManager.getInstance().getCurrencies();
		// Cleared in place; the selected index is left as it was.
		currencies.clear();
		for (OfferBasic offer : getItems()) {
			for (VirtualCurrency reward : offer.getRewards()) {
				boolean known = false;
				// Keeps the first reward seen for each currency id, in offer order.
				for (VirtualCurrency currency : currencies) {
					known |= currency.getId().equals(reward.getId());
				}
				if (!known) {
					currencies.add(reward);
				}
			}
		}
	}
}
