/*
 * Stacks the history screen vertically, with fixed-height top and bottom bars around a history
 * view that takes the remaining height. On larger screens the list view also sets the shared
 * HistoryManager's batch size. downloadHistory empties HistoryManager and fetches a first batch.
 * The view's load-more click fetches the next batch, and each successful fetch redraws everything
 * HistoryManager holds.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.nativex.common.Log;
import com.nativex.monetization.interfaces.IHistoryList;
import com.nativex.monetization.listeners.ResponseListener;
import com.nativex.monetization.manager.HistoryManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

/**
 * The history screen: the top bar with the way back to the rewards, the offers the user clicked
 * and the bottom bar. Small screens show the history as a table, others as a list of entries.
 */
public class HistoryLayout extends LinearLayout {

	private OfferwallTopBar topBar;
	private IHistoryList history;
	private OfferwallBottomBar bottomBar;

	private ScreenDependendSize topBarHeight = new ScreenDependendSize(40, 40, 40, 40);
	private ScreenDependendSize bottomBarHeight = new ScreenDependendSize(25, 35, 40, 40);

	public HistoryLayout(Context context, DeviceScreenSize screenSize) {
		super(context);
		setOrientation(VERTICAL);
		ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_OFFERLIST_BACKGROUND);
		// Sizes both bar heights for this screen before their size fields are read below.
		ScreenDependendSize.setScreensizes(screenSize, topBarHeight, bottomBarHeight);

		topBar = new OfferwallTopBar(context, screenSize);
		topBar.setHistorySelected();
		if (screenSize.getScreenSize() == DeviceScreenSize.SCREEN_SIZE.SMALL) {
			history = new HistoryTable(context, screenSize);
		} else {
			HistoryList list = new HistoryList(context);
			// Asks for at least 10 entries per request: a screen that fits 14 asks for 14, and one
			// that fits 6 still asks for 10.
			HistoryManager.getInstance().setBatchSize(Math.max(10, list.calcualteEntriesPerScreen(screenSize.getWidthPixels(), screenSize.getHeightPixels())));
			history = list;
		}
		bottomBar = new OfferwallBottomBar(context, screenSize);

		addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight.size));
		// A height of 0 with weight 1 lets the history fill whatever the two bars leave.
		addView((View) history, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, bottomBarHeight.size));

		history.setOnLoadMore(new OnClickListener() {
			@Override
			public void onClick(View v) {
				download();
			}
		});
	}

	/** Downloads the history anew. */
	public void downloadHistory() {
		// Clearing first makes the request start at index 0, since HistoryManager pages from the
		// count of items it holds.
		HistoryManager.getInstance().clear();
		history.showProgress(true);
		download();
	}

	/** Shows the history held. */
	public void refresh() {
		history.loadHistory(HistoryManager.getInstance());
	}

	public void release() {
		topBar.release();
		history.release();
		bottomBar.release();
		removeAllViews();
	}

	public void setOnCloseClick(OnClickListener listener) {
		topBar.setCloseListener(listener);
	}

	public void setOnRewardClick(OnClickListener listener) {
		topBar.setRewardsListener(listener);
	}

	/** The next batch, added to those shown. */
	private void download() {
		HistoryManager.getInstance().downloadHistory(new ResponseListener() {
			@Override
			public void onComplete(boolean succeeded) {
				history.showProgress(false);
				if (succeeded) {
					// refresh hands the whole HistoryManager to the view, and it now includes the
					// new batch.
					refresh();
				} else {
					Log.e("HistoryLayout: the history could not be downloaded");
					history.loadMoreFailed();
				}
			}
		});
	}
}
