/*
 * Builds the offerwall screen as a relative layout that stacks a top bar, a sorting bar, an offer
 * list and a bottom bar, and then loads offers into the list. The screen-size constructor runs
 * four steps in order: it sizes the bars, creates the children and gives them ids, anchors them to
 * each other by those ids, and applies the themed background. downloadOffers clears the shared
 * OfferManager and the list, then calls getQualifiedOffers. That call either starts a download or
 * attaches onOffersDownloadedListener to one already running. On success the listener calls
 * refresh, which rebuilds the list from OfferManager through addOffers.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.nativex.advertiser.NetworkConnectionManager;
import com.nativex.common.Log;
import com.nativex.monetization.enums.SortOrder;
import com.nativex.monetization.interfaces.IOfferContainer;
import com.nativex.monetization.listeners.OnCloseOfferwall;
import com.nativex.monetization.listeners.ResponseListener;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.DialogManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class OfferwallLayout extends RelativeLayout
{
	/**
	 * These ids are what the BELOW and ABOVE rules in setViewLayout refer to, so each must stay
	 * distinct among this layout's children.
	 */
	public static final int ID_TOPBAR = 10;
	public static final int ID_OFFER_LIST = 11;
	public static final int ID_BOTTOM_BAR = 12;
	public static final int ID_SORTING_BAR = 13;
	
	public static final int OFFER_WIDTH = 350;
	public static final int OFFER_HEIGHT = 80;

	/**
	 * The field is static, so every instance shares one listener. While it is null, firing does
	 * nothing.
	 */
	private static OnCloseOfferwall onCloseOfferwall = null;
	
	private OfferwallTopBar topBar = null;
	private OfferwallBottomBar bottomBar = null;
	/**
	 * offerViewGroup and offerContainer hold the same list object: one typed as a View for layout
	 * rules, the other as IOfferContainer for loading.
	 */
	private View offerViewGroup = null;
	private IOfferContainer offerContainer = null;
	private SortingBar sortingBar = null;

	/**
	 * Each holds one height per screen-size class. init resolves the one in use into size before
	 * setViewLayout reads it.
	 */
	private ScreenDependendSize topbarHeight = new ScreenDependendSize(40, 40, 40, 40);
	private ScreenDependendSize bottomBarHeight = new ScreenDependendSize(25, 35, 40, 40);
	
	public OfferwallLayout(Context context)
	{
		super(context);
	}
	
	public OfferwallLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public OfferwallLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only this constructor builds children. The other three leave every child field null, which
	 * is what the null checks in refresh, release and the listener setters guard against.
	 */
	public OfferwallLayout(Context context, DeviceScreenSize screenSize)
	{
		super(context);

		Log.d("OfferwallLayout: screen size = " + screenSize.getDiagonalInches());
		
		// init must run before setViewLayout, because setViewLayout reads topbarHeight.size and
		// bottomBarHeight.size.
		init(screenSize);
		createViews(context, screenSize);
		setViewLayout();
		setViewProperties();
	}
	
	private void createViews(Context context, DeviceScreenSize screenSize)
	{
		topBar = new OfferwallTopBar(context, screenSize);
		// sortByListener is a field initializer, so it is already assigned when the constructor
		// body reaches this line.
		sortingBar = new SortingBar(context, sortByListener, screenSize);
		OfferwallOfferListV2 offerList = new OfferwallOfferListV2(context, screenSize);
		
		bottomBar = new OfferwallBottomBar(context, screenSize);
		offerContainer = offerList;
		offerViewGroup = offerList;	
		
		topBar.setId(ID_TOPBAR);
		offerViewGroup.setId(ID_OFFER_LIST);
		bottomBar.setId(ID_BOTTOM_BAR);
		sortingBar.setId(ID_SORTING_BAR);
		
		// Children are drawn in the order they are added. The top bar therefore draws over the
		// strip of the sorting bar that its negative margin makes them share.
		addView(offerViewGroup);
		addView(sortingBar);
		addView(topBar);
		addView(bottomBar);
		
		// Only a diagonal strictly above 5.5 inches switches to a grid: 7.0 turns it on, while
		// exactly 5.5 keeps the plain list.
		if(screenSize.getDiagonalInches() > 5.5f)
			offerContainer.showInGrid(true);

		// The container's per-screen count becomes OfferManager's batch size. It is asked after
		// showInGrid, so the grid choice is already set when it answers.
		int batchSize = offerContainer.getOffersPerScreen(screenSize.getWidthPixels(), screenSize.getHeightPixels());
		OfferManager.getInstance().setBatchSize(batchSize);

	}
	
	public static void fireOnCloseOfferwallListener()
	{
		if(onCloseOfferwall != null)
		{
			onCloseOfferwall.closeOfferwall();
		}
	}

	/**
	 * There are three outcomes. Offline hides the progress and shows a dialog. A download already
	 * running gets this layout's listener instead of a second download. Otherwise a new download
	 * starts in the sorting bar's current order.
	 */
	private void getQualifiedOffers()
	{
		try
		{			
			if(!NetworkConnectionManager.getInstance().isConnected())
			{
				offerContainer.hideProgress();
				DialogManager.getInstance().showNoNetrowkConnectivityDialog(getContext());
			}
			else
			{
				if(OfferManager.isDownloading())
				{
					OfferManager.setOnDownloadOffersListener(onOffersDownloadedListener);
				}
				else
				{
					OfferManager.downloadOffers(getContext(), onOffersDownloadedListener, sortingBar.getSelectedSortOrder());
				}
			}
		}
		catch(Exception e)
		{
			Log.d("OfferwallLayout: Unexpected exception caught in getQualifiedOffers().", e);
			// offerContainer is null when the layout was built through a constructor without a
			// screen size.
			if(offerContainer != null)
				offerContainer.hideProgress();
		}
	}
			
	private void init(DeviceScreenSize screenSize)
	{
		ScreenDependendSize.setScreensizes(screenSize, topbarHeight, bottomBarHeight);
	}
	
	public static void setOnCloseOfferwallListener(OnCloseOfferwall listener)
	{
		onCloseOfferwall = listener;
	}
	
	private void setViewLayout()
	{
		// This is 4 dp in pixels, for example 8 px at density 2.0. As negative bottom margins it
		// makes the sorting bar overlap the top bar, and the list overlap the sorting bar, by that
		// amount.
		int bottomMarginForSortingBar = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getContext().getResources().getDisplayMetrics());
		int sortingBarHeight = DensityManager.getDIP(getContext(), 57);

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, topbarHeight.size);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.bottomMargin = -bottomMarginForSortingBar;
		topBar.setLayoutParams(params);
		
		// The list fills the space between the sorting bar and the bottom bar. These rules need
		// the ids that createViews sets, so createViews must run first.
		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, ID_SORTING_BAR);
		params.addRule(RelativeLayout.ABOVE, ID_BOTTOM_BAR);
		offerViewGroup.setLayoutParams(params);
		
		params = new LayoutParams(LayoutParams.FILL_PARENT, bottomBarHeight.size);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar.setLayoutParams(params);
		
		params = new LayoutParams(LayoutParams.FILL_PARENT, sortingBarHeight);
		params.addRule(RelativeLayout.BELOW, ID_TOPBAR); 
		params.bottomMargin = -bottomMarginForSortingBar;
		sortingBar.setLayoutParams(params);
	}
	
	private void setViewProperties()
	{
		ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_OFFERLIST_BACKGROUND);
	}
	
	/**
	 * The load-more listener calls getQualifiedOffers without clearing OfferManager, unlike
	 * downloadOffers, so the offers already loaded stay in the manager.
	 */
	public void addOffers()
	{		
		try
		{
			offerContainer.loadOffersFromOfferManager(new OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					getQualifiedOffers();
				}
			});
			
			// The sorting bar is notified only after the list has been rebuilt.
			sortingBar.notifyCurrenciesChanged();
		}
		catch(Exception e)
		{
			Log.d("OfferwallLayout: Unexpected exception caught in addOffers.");
			e.printStackTrace();
		}
	}
	
	/**
	 * The manager and the list are emptied before the request, so the refresh that follows success
	 * rebuilds from the new results only.
	 */
	public void downloadOffers()
	{
		try
		{
			OfferManager.getInstance().clear();
			offerContainer.clearOffers();
			offerContainer.showProgress();
			getQualifiedOffers();
		}
		catch(Exception e)
		{
			Log.e("OfferwallLayout: Unexpected exception caught in downloadOffers().", e);
		}			
	}
	
	/**
	 * Returns null when the layout has no sorting bar, which happens outside the screen-size
	 * constructor.
	 */
	public SortOrder getSortingOrder()
	{
		return sortingBar != null ? sortingBar.getSelectedSortOrder() : null;
	}
	
	/**
	 * While a download is running, this only shows progress and reattaches the listener. A
	 * successful completion calls refresh again, which then takes the addOffers branch.
	 */
	public void refresh()
	{
		if(offerContainer != null)
		{
			offerContainer.clearOffers();
			
			if(OfferManager.isDownloading())
			{
				offerContainer.showProgress();
				OfferManager.setOnDownloadOffersListener(onOffersDownloadedListener);
			}
			else
			{
				addOffers();
			}
		}
	}
		
	/**
	 * Each child releases its own resources before removeAllViews detaches it.
	 */
	public void release()
	{
		try
		{
			if(topBar != null)
				topBar.release();
			
			if(offerContainer != null)
				offerContainer.release();
			
			if(sortingBar != null)
				sortingBar.release();
			
			if(bottomBar != null)
				bottomBar.release();
			
			removeAllViews();
		}
		catch(Exception e)
		{
			Log.d("OfferwallLayout: Exception caught while releasing.");
			e.printStackTrace();
		}
	}
	
	public void setCloseListener(OnClickListener listener)
	{
		if(topBar != null)
			topBar.setCloseListener(listener);
	}
	
	public void setRewardsListener(OnClickListener listener)
	{
		if(topBar != null)
			topBar.setRewardsListener(listener);
	}
	
	public void setHistoryListener(OnClickListener listener)
	{
		if(topBar != null)
			topBar.setHistoryListener(listener);
	}
	
	public void setHistorySelected()
	{
		if(topBar != null)
			topBar.setHistorySelected();
	}
	
	public void setRewardsSelected()
	{
		if(topBar != null)
			topBar.setRewardsSelected();
	}
	
    /**
     * A currency change keeps the downloaded offers and only re-renders them. A sort change
     * discards them and downloads again in the new order.
     */
    private SortByListener sortByListener = new SortByListener()
    {
        @Override
        public void onCurrencyChange(int newIndex)
        {
            try
            {
                SelectedCurrencyManager.getInstance().setSelectedCurrencyIndex(newIndex);
                refresh();
            }
            catch(Exception e)
            {
                Log.d("OfferwallLayout: Unexpected exception caught in sortByListener onCurrencyChange.");
                e.printStackTrace();
            }
        }

        @Override
        public void onSortSelectionChange(int newIndex)
        {
            try
            {
                // The rows are cleared before the manager, so no row is left pointing at an index
                // the manager no longer holds.
                offerContainer.reset();
                OfferManager.getInstance().clear();
                // Shown before the download starts, so that one that cannot start hides it again.
                offerContainer.showProgress();
                getQualifiedOffers();
            }
            catch(Exception e)
            {
                Log.d("OfferwallLayout: Unexpected exception caught in sortByListener onSortSelectionChange.");
                e.printStackTrace();
            }
        }
    };
	
    /**
     * Every download path shares this listener. It hides progress on either result but refreshes
     * only on success, so a failure leaves the list as it was.
     */
    private ResponseListener onOffersDownloadedListener = new ResponseListener()
    {
        @Override
        public void onComplete(boolean succeeded)
        {
            try
            {
                offerContainer.hideProgress();

                if(succeeded)
                    refresh();
            }
            catch(Exception e)
            {
                Log.e("OfferLayout: Exception caught in getQualifiedOffers listener", e);
            }
        }
    };
}
