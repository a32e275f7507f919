/*
 * Shows offers in a single column: a vertical scroll view holding a LinearLayout of OfferRow
 * entries, plus an optional LoadMore button at the end. loadOffersFromOfferManager walks
 * OfferManager from index 0, adding one row per offer, and adds the button when the manager
 * reports more. Each row stores its manager index as a tag. A click looks the offer up again,
 * records it as selected with the current currency index, then opens a description screen or
 * reports the click to the server, and finally fires the offerwall close listener. clearOffers and
 * release detach listeners and drawables from every row before removing it.
 */
package com.nativex.monetization.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.interfaces.IOfferContainer;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DialogManager;
import com.nativex.monetization.manager.ImageService;
import com.nativex.monetization.manager.OfferClickManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;

public class OfferwallOfferList extends ScrollView implements IOfferContainer
{	
	/**
	 * These ids serve the RelativeLayout rules inside each OfferRow and LoadMore. The same values
	 * are reused in every entry, because rules resolve only among siblings.
	 */
	public static int ID_SEPARATOR = 10000, ID_ROW = 10001, ID_LIST = 10002;
	
	/**
	 * Loaded once in init and shared as the background of every separator image.
	 */
	private Drawable separator = null;
	private LinearLayout layout = null;
	private DeviceScreenSize screenSize = null;
	private LoadMore loadMore = null;
	private ProgressDialog progressDialog = null;
	
	private int COLOR_LAYOUT = Color.WHITE;
	
	/**
	 * init resolves these sizes before any row or button reads size.
	 */
	private ScreenDependendSize rowHeight = new ScreenDependendSize(60, 80, 80, 80);
	
	private ScreenDependendSize loadMoreHeight = new ScreenDependendSize(30, 35, 40, 45);
	private ScreenDependendSize loadMoreWidth = new ScreenDependendSize(100, 110, 125 ,140);
	
	public OfferwallOfferList(Context context)
	{
		super(context);
	}
	
	public OfferwallOfferList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public OfferwallOfferList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only this constructor sets screenSize and creates the inner layout that all other methods
	 * add to.
	 */
	public OfferwallOfferList(Context context, DeviceScreenSize screenSize)
	{
		super(context);				
		this.screenSize = screenSize;
		init(context, screenSize);
	}
	
	private void init(Context context, DeviceScreenSize screenSize)
	{
		ScreenDependendSize.setScreensizes(screenSize, rowHeight, loadMoreHeight, loadMoreWidth);
		separator = new ImageService().loadDrawableFromAssets(context, "line.png");
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setId(ID_LIST);
		
		setBackgroundColor(COLOR_LAYOUT);
		addView(layout);
	}

	@Override
	public void addLoadMore(OnClickListener listener)
	{
		// Creates a new button appended after the rows and stores it in loadMore. removeLoadMore
		// removes only the button stored there.
		loadMore = new LoadMore(getContext());
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 5);
		
		loadMore.setLayoutParams(params);
		loadMore.setOnClickListener(listener);
		layout.addView(loadMore);
	}

    @Override
    public boolean isGridView() {
        return false;
    }
	
	/**
	 * The first row hides its separator and is 3 px shorter, matching the separator's bottom
	 * margin. With rowHeight 80, the first row is 77 and later rows are 80.
	 */
	@Override
	public void addOffer(final int indexInManager, boolean first)
	{
		OfferBasic offer = OfferManager.getInstance().get(indexInManager);	
		OfferRow row = new OfferRow(getContext());		
		
		if(first)
		{
			row.sep.setVisibility(View.GONE);
			row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, rowHeight.size - 3));
		}
		else
		{
			row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, rowHeight.size));
		}
		
		layout.addView(row);
		
		row.setData(offer);
		// onClick reads this index back, so the offer is fetched from the manager at click time
		// rather than held by the row.
		row.setTag(indexInManager);

        row.setClickable(true);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public synchronized void onClick(View v)
            {
                if(!OfferClickManager.isClickDisabled())
                {
                    OfferClickManager.disableClick();

                    int index = (Integer)v.getTag();
                    OfferBasic offer = OfferManager.getInstance().get(index);

                    if(offer != null)
                    {
                        OfferManager.getInstance().setSelectedOffer(offer);
                        // Copies the currency index chosen in the sorting bar onto the selected
                        // offer.
                        offer.setSelectedCurrencyIndex(SelectedCurrencyManager.getInstance().getSelectedCurrencyIndex());

                        // A message that is empty or only whitespace counts as absent, so the
                        // click goes straight to the server.
                        if(offer.getFullConversionActionMessage() != null && offer.getFullConversionActionMessage().trim().length() > 0)
                        {
                            ActivityManager.startOfferDescriptionActivity(getContext(), offer, SDKResult.TYPE_NATIVE_OFFERWALL);
                            OfferClickManager.enableClick();
                        }
                        else
                        {
                            // Progress stays up while saveOfferClick runs. Its completion callback
                            // hides it, whatever the result string.
                            showProgress();
                            ServerRequestManager.getInstance().saveOfferClick(getContext(), offer, SDKResult.TYPE_NATIVE_OFFERWALL, new OnTaskCompletedListener()
                            {
                                @Override
                                public void onTaskCompleted(String result)
                                {
                                    hideProgress();
                                }
                            });
                        }

                        // Fires after either branch, but only when the index resolved to an offer.
                        OfferwallLayout.fireOnCloseOfferwallListener();
                    }
                }
            }
        });
	}
	
	/**
	 * Releases each OfferRow or LoadMore child and clears the loadMore field, then empties the
	 * inner layout.
	 */
	@Override
	public void clearOffers()
	{
		for(int i = 0; i < layout.getChildCount(); i++)
		{
			View row = layout.getChildAt(i);
			
			if(row instanceof OfferRow)
			{
				row.setOnClickListener(null);
				((OfferRow)row).release();
			}
			else if(row instanceof LoadMore)
			{
				LoadMore loadMore = ((LoadMore)row); 
				loadMore.setOnClickListener(null);
				loadMore.release();
				this.loadMore = null;
			}
		}
		
		layout.removeAllViews();
	}
	
	@Override
	public int getOffersPerScreen(int width, int height)
	{
		// Always 10, whatever the width and height. OfferwallLayout uses this as the manager's
		// batch size.
		return 10;
	}
	
	/**
	 * Dismisses the dialog and drops it so the next showProgress creates a new one. With no dialog
	 * showing, it does nothing.
	 */
	@Override
	public void hideProgress()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	public void loadOffersFromOfferManager(OnClickListener loadMoreListener)
	{
		try
		{
			// An empty manager adds nothing, including no load-more button, even if hasMore would
			// report true.
			if(OfferManager.getInstance().size() > 0)
			{
				boolean first = true;
				
				for(int i = 0; i < OfferManager.getInstance().size(); i++)
				{
					// first is true only at index 0, so only the top row drops its separator.
					addOffer(i, first);
					first = false;
				}
				
				if(OfferManager.getInstance().hasMore())
				{
					addLoadMore(loadMoreListener);
				}
			}
		}
		catch(Exception e)
		{
			Log.e("Exception caught while loading offers in the offerwall", e);
		}
	}
	
	/**
	 * Does the same per-child release as clearOffers, then also drops the separator drawable and
	 * detaches the inner layout from the scroll view.
	 */
	@Override
	public void release()
	{
		try
		{
			separator = null;
		
			for(int i = 0; i < layout.getChildCount(); i++)
			{
				View row = layout.getChildAt(i);
				
				if(row instanceof OfferRow)
				{			
					row.setOnClickListener(null);
					((OfferRow)row).release();
				}
				else if(row instanceof LoadMore)
				{
					LoadMore loadMore = ((LoadMore)row);
					loadMore.setOnClickListener(null);
					loadMore.release();
					this.loadMore = null;
				}
			}
			
			layout.removeAllViews();
			removeView(layout);
		}
		catch(Exception e)
		{
			Log.d("OfferwallOfferList: Unexpected exception caught while releasing.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when no button is stored.
	 */
	@Override
	public void removeLoadMore()
	{
		if(loadMore != null)
		{
			loadMore.release();
			loadMore.setOnClickListener(null);
			layout.removeView(loadMore);
			loadMore = null;
		}
	}
	
	@Override
	public void reset()
	{
		// For this list, a reset just removes all entries.
		clearOffers();
	}
	
	@Override
	public void scrollToOffer(int index)
	{
	}

    @Override
    public void showInGrid(boolean show) {
        //not implemented
    }

    /**
     * Keeps at most one dialog: calls while one is showing reuse it, so a single hideProgress
     * dismisses it.
     */
    @Override
	public void showProgress()
	{
		if(progressDialog == null)
		{
			progressDialog = DialogManager.getInstance().showProgressDialog(getContext());
		}
	}
	
	/**
	 * Reads the enclosing list's screenSize and separator, so it must be built after init has run.
	 */
	public class OfferRow extends RelativeLayout
	{
		private OfferwallRow row = null;
		private ImageView sep = null;
		
		public OfferRow(Context context)
		{
			super(context);
			
			createControls(context);
			setViews();
		}
		
		private void createControls(Context context)
		{
			row = new OfferwallRow(getContext(), screenSize);
			sep = new ImageView(context);
			
			row.setId(ID_ROW);
			sep.setId(ID_SEPARATOR);
			
			addView(sep);
			addView(row);
		}
		
		/**
		 * The separator sits at the top with a 3 px gap, and the offer content is placed below it
		 * by ID_SEPARATOR.
		 */
		private void setViews()
		{
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.setMargins(0, 0, 0, 3);
			
			sep.setLayoutParams(params);
			sep.setBackgroundDrawable(separator);
			
			params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, ID_SEPARATOR);
			
			row.setLayoutParams(params);
		}
		
		/**
		 * Clears the shared separator background from this image and releases the offer content
		 * before removing the children.
		 */
		public void release()
		{
			if(sep != null)
				sep.setBackgroundDrawable(null);
			
			if(row != null)
				row.release();
			
			removeAllViews();
		}
		
		public void setData(OfferBasic offer)
		{
			row.setOfferData(offer);
		}
	}

	
	/**
	 * Uses the same separator layout as OfferRow. Its button is a fixed image, sized by
	 * loadMoreWidth and loadMoreHeight and centred horizontally. addLoadMore sets the click
	 * listener on the whole entry.
	 */
	public class LoadMore extends RelativeLayout
	{
		private ImageView row = null;
		private ImageView sep = null;
		
		public LoadMore(Context context)
		{
			super(context);
		
			createControls(context);
			setViews();
		}
		
		private void createControls(Context context)
		{
			row = new ImageView(context);
			sep = new ImageView(context);
			
			row.setId(ID_ROW);
			sep.setId(ID_SEPARATOR);
			
			addView(sep);
			addView(row);
		}
		
		private void setViews()
		{
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.setMargins(0, 0, 0, 3);
			
			sep.setLayoutParams(params);
			sep.setBackgroundDrawable(separator);
			
			params = new LayoutParams(loadMoreWidth.size, loadMoreHeight.size);
			params.addRule(RelativeLayout.BELOW, ID_SEPARATOR);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			row.setLayoutParams(params);
			row.setImageDrawable(new ImageService().loadDrawableFromAssets(getContext(), "load_more_btn.png"));
		}
		
		/**
		 * Drops both drawables before removing the children, so the shared separator is no longer
		 * referenced from this entry.
		 */
		public void release()
		{
			if(sep != null)
				sep.setBackgroundDrawable(null);
			
			if(row != null)
				row.setImageDrawable(null);
			
			removeAllViews();
		}
	}
}
