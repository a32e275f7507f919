package com.nativex.monetization.manager;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nativex.common.OnRequestCompletedListener;
import com.nativex.common.Response;
import com.nativex.monetization.business.GetOfferHistoryResponseData;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.listeners.ResponseListener;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The offers the user clicked, newest first, downloaded a batch at a time.
 */
public class HistoryManager extends ItemManager<GetOfferHistoryResponseData> {

	private static HistoryManager instance = null;

	public static synchronized HistoryManager getInstance() {
		if (instance == null) {
			instance = new HistoryManager();
		}
		return instance;
	}

	/** Downloads the next batch; the listener hears whether it came. */
	public void downloadHistory(final ResponseListener listener) {
		// The starting index is the number of items held, so each call asks for the next page.
		// With 20 held and a batch of 10, it asks for items 20 to 29.
		ServerRequestManager.getInstance().getOfferHistory(new OfferDownloadParams(size(), getBatchSize(), null), new OnRequestCompletedListener() {
			@Override
			public void requestCompleted(boolean success, Response response) {
				if (success) {
					List<GetOfferHistoryResponseData> batch = new Gson().fromJson(JsonParser.parseString(response.getResponse()).getAsJsonObject().get("Offers"),
							new TypeToken<List<GetOfferHistoryResponseData>>() {}.getType());
					addBatch(batch);
				}
				// Told on failure too. Nothing is added then, so hasMore keeps its last value.
				listener.onComplete(success);
			}
		});
	}

	/** Pending offers first, then verified, expired and unknown ones, each kept in the server's order. */
	public static void sortByStatus() {
		// Sorts the shared list in place, so what get() returns changes for every caller.
		Collections.sort(getInstance().getItems(), new Comparator<GetOfferHistoryResponseData>() {
			@Override
			public int compare(GetOfferHistoryResponseData a, GetOfferHistoryResponseData b) {
				// Ascending status code. Collections.sort is stable, so entries with equal codes
				// keep the server's order.
				return a.getStatus().getStatusCode() - b.getStatus().getStatusCode();
			}
		});
	}

	/** The server's "/Date(milliseconds)/" as the day it stands for, in the user's locale. */
	public static String calculateDate(String clickDate) {
		try {
			// Every non-digit is removed, so "/Date(1234)/" reads as 1234 ms after the epoch.
			return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(Long.parseLong(clickDate.replaceAll("[^0-9]", ""))));
		} catch (Exception e) {
			// Null, empty or unparsable input gives an empty string.
			return "";
		}
	}
}
