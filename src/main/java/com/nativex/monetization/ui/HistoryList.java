/*
 * Shows offer-history entries as cards in a grid or single-column list inside a pull-to-load-more
 * scroller, and lets one card at a time expand to full width with details and, for pending offers,
 * a button that opens the offer. loadHistory builds one HistoryItem per entry from the item
 * manager and may append the load-more footer; onMeasure derives the cell size from the view size
 * through calculateEntryDimention and measures the cards, and onLayout places them row by row,
 * giving the expanded card a row of its own. A tap goes through onEntryClicked, which collapses
 * any expanded card and, unless it was the tapped one, extends the tapped card and records its row
 * in extendedItemRow. While an ExpandAnimation runs, each frame updates its interpolated size and
 * asks for a new layout, and onLayout reads that size to place the card. Entry backgrounds and the
 * complete-button drawables are loaded on first use and shared by all cards of the list.
 */
package com.nativex.monetization.ui;

import java.util.Iterator;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nativex.common.Log;
import com.nativex.monetization.business.GetOfferHistoryResponseData;
import com.nativex.monetization.custom.views.CustomImageView;
import com.nativex.monetization.custom.views.ScrollingTextView;
import com.nativex.monetization.enums.ConversionStatus;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.enums.StringResources;
import com.nativex.monetization.interfaces.IHistoryList;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.HistoryManager;
import com.nativex.monetization.manager.ItemManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferClickManager;
import com.nativex.monetization.manager.StringsManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

/**
 * This class creates a history list entries and support implementation of the List behavior.
 *
 */
public class HistoryList extends PullToLoadMoreView implements IHistoryList {

	/**
	 * Sizes in dp; init() turns each of them into pixels with DensityManager before any measuring
	 * happens.
	 */
	public static final int ENTRY_EXPANDED_BOTTOM_MARGIN = 8;
	public static final int ENTRY_WIDTH = 250;
	public static final int ENTRY_HEIGHT = 65;
	public static final int ENTRY_MARGIN = 6;
	public static final int ENTRY_ICON_MARGIN = 7;
	
	public static final int ENTRY_ICON_SIZE = 32;

	/**
	 * View ids for the parts of a card; every HistoryItem reuses the same set, which works because
	 * the RelativeLayout rules in collapse() and extend() only look them up among that card's own
	 * children.
	 */
	public static final int ID_CLICK_DATE = 11232;
	public static final int ID_COMPLETE = 2124;
	public static final int ID_DESCRIPTION = 1123;
	public static final int ID_ENTRY = 231;
	public static final int ID_ICON = 1312;
	public static final int ID_REWARD = 123;
	public static final int ID_STATUS = 44234;
	public static final int ID_TITLE = 112;
	
	/**
	 * Length of the expand animation in milliseconds, as Animation.setDuration expects.
	 */
	private static final long EXPAND_ANIMATION_LENGTH = 200;
	
	/**
	 * Static, so shared by every list: init() of each new list rewrites them, and each
	 * StatusTextView reads them when it is built.
	 */
	private static float statusLabelTextSize;
	private static float statusTextSize;
	
	/**
	 * Per-status background cache filled lazily by getEntryBackground and indexed by
	 * ConversionStatus.getStatusCode().
	 */
	private Drawable[] backgrounds;
	/**
	 * When false, calculateEntryDimention forces a single column whatever the width.
	 */
	private boolean gridView = true;
	/**
	 * Column count and cell size in pixels, recomputed together by calculateEntryDimention; zero
	 * until the first measure or call.
	 */
	private int entriesPerRow = 0;
	private int entryCalculatedWidth = 0;
	private int entryCalculatedHeight = 0;
	private int entryExpandedBottomMargin;
	private int entryMargin, entryMinWidth, entryMinHeight;
	/**
	 * The one card shown expanded, or null; extendedItemRow holds the grid row it was taken from,
	 * or -1 when none is expanded.
	 */
	private HistoryItem extendedItem = null;
	private int extendedItemRow = -1;
	private int iconMargin;
	
	private int iconSize;
	/**
	 * True while loadHistory adds cards, so the overridden requestLayout drops the request each
	 * addView makes until one final request.
	 */
	private boolean loadingEntries = false;
	/**
	 * Size seen by the previous onMeasure; a change triggers a new cell-size calculation.
	 */
	private int oldParentHeight, oldParentWidth;
	private View.OnClickListener onLoadMore;
	/**
	 * Set by HistoryItem.extend() and cleared by the next onLayout once it has scrolled the
	 * expanded card into view.
	 */
	private boolean scrollToExtendedChild;
	/**
	 * Shared by all complete buttons of this list: index 0 normal, 1 pressed, 2 disabled; loaded
	 * by the first createCompleteButton call.
	 */
	private Drawable[] completeButtonBackground;
	
	/**
	 * Every constructor ends in init(), which needs the Context to convert dp sizes into pixels.
	 */
	public HistoryList(Context context) {
		super(context);
		init();
	}

	public HistoryList(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public HistoryList(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init();
	}
	
	
	/**
	 * Create a background drawable for entry by status
	 *
	 * @param status
	 * @return
	 */
	private Drawable createEntryBackground(ConversionStatus status) {
		Drawable output;
		// Maps a status to its theme drawable; any status other than expired, pending or verified
		// gets the unknown background.
		switch(status){
		case EXPIRED:
			output = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_BACKGROUND, true);
			break;
		case PENDING:
			output = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_BACKGROUND, true);
			break;
		case VERIFIED:
			output = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_BACKGROUND, true);
			break;
		default:
			output = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_BACKGROUND, true);
		}
		return output;
	}

	/**
	 * Initialize list
	 */
	private void init() {
		// Convert the dp constants to pixels once; every later size calculation works in pixels.
		entryMargin = DensityManager.getDIP(getContext(), ENTRY_MARGIN);
		entryMinWidth = DensityManager.getDIP(getContext(), ENTRY_WIDTH);
		entryMinHeight = DensityManager.getDIP(getContext(), ENTRY_HEIGHT);
		// One slot per status; getEntryBackground indexes it with getStatusCode(), so codes must
		// run from 0 to getStatusCount() - 1.
		backgrounds = new Drawable[ConversionStatus.getStatusCount()];
		// Both flags are set so the first onMeasure measures the cards and the load-more view.
		remeasureChildren = true;
		remeasureLoadMore = true;
		
		iconMargin = DensityManager.getDIP(getContext(), ENTRY_ICON_MARGIN);
		iconSize = DensityManager.getDIP(getContext(), ENTRY_ICON_SIZE);
		entryExpandedBottomMargin = DensityManager.getDIP(getContext(), ENTRY_EXPANDED_BOTTOM_MARGIN);
		
		
		// The list draws nothing of its own; only its children are drawn.
		setWillNotDraw(true);
		
		// Passes the pull, release and loading texts from StringsManager to the base view.
		setMessages(StringsManager.getString(StringResources.OFFERWALL_HISTORYLIST_PULL_MESSAGE),
				StringsManager.getString(StringResources.OFFERWALL_HISTORYLIST_RELEASE_MESSAGE),
				StringsManager.getString(StringResources.OFFERWALL_HISTORYLIST_LOADING_MESSAGE));
		
		
		// Written here, before any card exists, because StatusTextView.init() reads them when each
		// card is built.
		statusLabelTextSize = 8f;
		statusTextSize = 10f;
		
	}
	
	/**
	 * Sets a row of extended item
	 *
	 * @param item target item
	 */
	private void setExtendedItemRow(HistoryItem item) {
		// Finds the child by identity; if the item is not a child, the row becomes -1 and onLayout
		// places no expanded card.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (item == child) {
				if(entriesPerRow == 1) {
					extendedItemRow = i;
				}
				else {
					// In the grid the row is the one the item's cell lies in once no other item is
					// extended, whatever rows the current layout shows; with one column the child
					// index is the row.
					extendedItemRow = i / entriesPerRow;
				}
				return;
			}
		}
		extendedItemRow = -1;
	}
	
	/**
	 * Calculate max number of history entries per screen
	 *
	 * @param width screen width
	 * @param height screen height
	 * @return max number of history entries per screen
	 */
	public int calcualteEntriesPerScreen(int width, int height) {
		// Cells per screen are columns times the whole rows that fit. Example: 2 columns, cell
		// height 130 px, margin 12 px and height 1920 px give 2 × (1920 / 142) = 2 × 13 = 26. It
		// also updates the stored cell size as a side effect.
		calculateEntryDimention(width, height);
		return entriesPerRow * (height / (entryCalculatedHeight + entryMargin));
	}
	
	/**
	 * Calculate entry dimensions based on it's min size, its container size, and layout settings
	 *
	 * @param width container width
	 * @param height container height
	 */
	public void calculateEntryDimention(int width, int height) {
		// Columns are how many min-width cells plus one margin fit; e.g. width 1080 px, min width
		// 500 px and margin 12 px give 1080 / 512 = 2.
		entriesPerRow = width / (entryMinWidth + entryMargin);
		
		// Zero columns (a view narrower than one cell) and list mode both fall back to one column.
		if(entriesPerRow <=0 || !gridView) {
			entriesPerRow = 1;
		}
		
		// Each column gets an equal share after one margin per column: (1080 - 24) / 2 = 528 px.
		// The height scales by whole multiples of the min height because of integer division: with
		// min height 130 px, 528 / 500 = 1 gives 130 px, and a cell narrower than the min width
		// gets height 0.
		entryCalculatedWidth = (width -(entryMargin * entriesPerRow)) / entriesPerRow;
		entryCalculatedHeight = entryMinHeight * (entryCalculatedWidth / entryMinWidth);
	}

	/**
	 * Clear all entries
	 */
	public void clear() {

		// Nothing to do on an empty list; otherwise the cards must be measured again once new ones
		// are added.
		if(getChildCount() > 0) {

			remeasureChildren = true;

			// The expanded card is collapsed without animation and its row forgotten before the
			// cards are released.
			if(extendedItem != null) {
				extendedItemRow = -1;
				extendedItem.collapse(false);
				extendedItem = null;
			}

			// Each card drops its entry and its own child views before all children are detached.
			for(int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof HistoryItem) {
					((HistoryItem)child).release();
				}
			}

			removeAllViews();

			// The footer is hidden so onMeasure does not measure it; onLayout makes it visible
			// again once it is found among the children.
			if(loadMore != null) {
				loadMore.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gets an entry background for a particular conversion status
	 *
	 * @param status conversion status
	 * @return background drawable
	 */
	public Drawable getEntryBackground(ConversionStatus status) {
		// Loaded from the theme on the first request per status and then reused, so all cards of
		// one status share one drawable object.
		int index = status.getStatusCode();
		if(backgrounds[index] == null) {
			backgrounds[index] = createEntryBackground(status);			
		}
		
		return backgrounds[index];
	}

	public void loadHistory(ItemManager<GetOfferHistoryResponseData> manager) {
		// Blocks requestLayout while cards are added, so the list lays out once at the end instead
		// of once per addView.
		loadingEntries = true;
		try {
			// Collapses and releases any old cards first; the new ones start collapsed through
			// HistoryItem.setEntry.
			clear();
			HistoryManager.sortByStatus();
			// One card per item, in the manager's order.
			Iterator<GetOfferHistoryResponseData> iterator = manager.getItems().iterator();
			while (iterator.hasNext()) {
				GetOfferHistoryResponseData entry = iterator.next();
				addView(new HistoryItem(entry));
			}

			// The footer is added only when the manager reports more items, using the listener
			// given to setOnLoadMore.
			if(manager.hasMore()) {
				addLoadMore(onLoadMore);
			}
		}
		catch(Exception ex) {
			// A failure mid-list is only logged; cards added so far stay and the steps below still
			// run.
			Log.d("HistoryList: Exception caught while loading history list", ex);
		}
		// Runs after the try block so layout is never left blocked; this single requestLayout is
		// the one the loading skipped.
		remeasureChildren = true;
		loadingEntries = false;
		requestLayout();
		invalidate();
	}

	/**
	 * Hands a failed load-more request to the base view's resetLoadMode.
	 */
	public void loadMoreFailed() {
		resetLoadMode();
	}
	
	/**
	 * If user dragging extended item down - Button will be drawn pressed. In this case we will return it to it's normal state
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// If the base view takes over the gesture, the expanded card's enabled complete button
		// gets its normal background back; a disabled button keeps its disabled background.
		boolean result = super.onInterceptTouchEvent(event);
		if(result && extendedItem != null && extendedItem.complete != null && extendedItem.complete.isEnabled()) { 
			extendedItem.complete.setBackgroundDrawable(completeButtonBackground[0]);
		}
		return result;
	}
	
	
	@Override
	protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
		
		// While the progress indicator is shown, only it is laid out, centred in the view; e.g. a
		// 96 px indicator in a 480×800 view goes to (192, 352, 288, 448).
		if(progressShown) {
			if(progress != null) {
				int centerX = getMeasuredWidth() / 2;
				int centerY = getMeasuredHeight() / 2;
				int progressRight = progress.getMeasuredWidth() / 2;
				int progressBottom = progress.getMeasuredHeight() / 2;
				progress.layout(centerX - progressRight, centerY - progressBottom, 
						centerX + progressRight, centerY + progressBottom);
			}
		}
		else {
			
			// Cards are placed left to right, wrapping after entriesPerRow; each row starts below
			// the lowest card bottom so far, so rows of uneven height do not overlap.
			boolean loadMoreLayouted = false;
			int top = entryMargin / 2;
			int left = entryMargin / 2;
			int entriesInRow = 0;
			int i = 0;
			// lowest bottom edge laid out so far
			int rowBottom = 0;
			int row = 0;
			for(i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if(child instanceof HistoryItem) {
					// Start a new row once the current one already holds entriesPerRow cards.
					if(entriesInRow >= entriesPerRow) {
						entriesInRow = 0;
						left = entryMargin / 2;
						top = rowBottom + entryMargin;
						row++;
					}
					
					// On the first card of the stored row, the expanded card is laid out first
					// across the full width as a row of its own, and the stored row's cards flow
					// below it. Example with 2 columns: card 2 expanded (row 1) means cards 0 and
					// 1 fill row 0, card 2 the next row, cards 3 and 4 the row after; with card 3
					// expanded instead, card 2 moves below it beside card 4.
					if(row == extendedItemRow) {
						
						// While animating, the card's width and horizontal centre come from the
						// animation's rectangle; its top is always the row top, and only the
						// rectangle's height is used vertically.
						if(extendedItem.animation != null && !extendedItem.animation.finished) {
							int bottom = top + extendedItem.animation.getCalculatedHeight();
							
							Rect layoutRect = extendedItem.animation.getLayoutRect();
							if(layoutRect == null) {
								// First layout of a new animation: the end centre is the middle of
								// the list at this row, which creates the rectangle, and the
								// rectangle is computed at time 0, the card's starting position.
								extendedItem.animation.setEndCenter((r - l) / 2, top + (extendedItem.getMeasuredHeight() / 2));
								layoutRect = extendedItem.animation.calculateLayoutRect(0);
							}
							
							bottom = top + layoutRect.height();
							rowBottom = bottom;
							extendedItem.layout(layoutRect.left, top, layoutRect.right, bottom);
						}
						else {
							// With the animation done or absent, the card spans the full width
							// less half a margin on each side, at its measured height.
							int bottom = top + extendedItem.getMeasuredHeight();
							rowBottom = bottom;
							
							extendedItem.layout(entryMargin / 2, top, 
									(r - l) - (entryMargin / 2), bottom);
						}
						
						// The remaining cards start one margin below the expanded card, in a new
						// row.
						top = rowBottom + entryMargin;
						row++;
						
					}
					
					// The expanded card has already been placed, so it is skipped here and takes
					// no cell.
					if(child != extendedItem) {
						int right = left + entryCalculatedWidth;
						int bottom = top + child.getMeasuredHeight();
						
						child.layout(left, top, right, bottom);
						left = right + entryMargin;
						
						entriesInRow++;
						rowBottom = Math.max(rowBottom, bottom);
					}	
				}
				else if (child == loadMore) {
					loadMoreLayouted = true;
				}
			}
			
			// The loop never reached the stored row, e.g. when a size change altered the column
			// count after the row was stored; the expanded card is then placed after the last row
			// in the same way.
			if(row <= extendedItemRow) {
				top = rowBottom + entryMargin;
				
				if(extendedItem.animation != null && !extendedItem.animation.finished) {
					int bottom = top + extendedItem.animation.getCalculatedHeight();
					
					Rect layoutRect = extendedItem.animation.getLayoutRect();
					if(layoutRect == null) {
						extendedItem.animation.setEndCenter((r - l) / 2, top + (extendedItem.getMeasuredHeight() / 2));
						layoutRect = extendedItem.animation.calculateLayoutRect(0);
					}
					
					bottom = top + layoutRect.height();
					rowBottom = bottom;
					extendedItem.layout(layoutRect.left, top, layoutRect.right, bottom);
				}
				else {
					int bottom = top + extendedItem.getMeasuredHeight();
					rowBottom = bottom;
				
					extendedItem.layout(entryMargin / 2, top, 
						(r - l) - (entryMargin / 2), bottom);
				}
				
				top = rowBottom + entryMargin;
				row++;
			}
			
			// Scroll just enough to show the whole expanded card with half a margin around it.
			// Example: view 800 px high, card top 1000, height 300, margin 12: entryTop is 994 and
			// entryBottom 994 + 300 + 12 - 800 = 506, so from scroll 0 the list scrolls to 506 and
			// the card's lower edge lands on the view's bottom; a card whose top lies above the
			// view is scrolled up to entryTop instead.
			if(scrollToExtendedChild && extendedItem != null) {
				int entryTop = extendedItem.getTop() - (entryMargin / 2);
				int entryBottom = entryTop + extendedItem.getMeasuredHeight() + entryMargin -getMeasuredHeight();
				if(entryBottom > getScrollY()) {
					scrollTo(getScrollX(), entryBottom);
					
				}
				else if(entryTop < getScrollY()) {
					scrollTo(getScrollX(), entryTop);
				}
				scrollToExtendedChild = false;
			}
			
			// The footer's visible part goes under the last row, or at the bottom edge when the
			// content is shorter than the view, plus 1 px, and the footer reaches two view heights
			// further down. Example: content ends at 500, view 800, visible part 60: top =
			// max(560, 800) + 1 = 801, so the footer spans 741 to 2401.
			top = rowBottom + entryMargin / 2;
			if(loadMoreLayouted && loadMore != null) {
				loadMore.setVisibility(View.VISIBLE);
				
				int btmHeight = loadMore.visiblePart.getMeasuredHeight();
				top = Math.max(top + btmHeight, getMeasuredHeight()) + 1;
				loadMore.layout(0, top - btmHeight, getMeasuredWidth(), top
						- btmHeight + (2 * getMeasuredHeight()) + btmHeight);
			}
			
			// Scrolling may range from 0 to where the content's or footer's bottom meets the
			// view's bottom; in the example above scrollBottom is 801 - 800 = 1, and it is 0 when
			// everything fits.
			scrollTop = 0;
			scrollBottom = Math.max(top - getMeasuredHeight(), 0);

			// After a width change or a tap, the current scroll is clamped into the new range
			// once.
			if (checkScrollPosition) {
				if (getScrollY() > scrollBottom) {
					scrollTo(0, scrollBottom);
				} else if (getScrollY() < scrollTop) {
					scrollTo(0, scrollTop);
				}
				checkScrollPosition = false;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// The list takes exactly the size the parent offers, whatever the spec mode.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
		
		// Cell sizes are recomputed only when the size changes; the pull threshold becomes half
		// the height.
		if(oldParentHeight != height || oldParentWidth != width) {
			
			calculateEntryDimention(width, height);
			pullToRefreshTreshold = height / 2;
			
			// Only a width change alters the cells, so only then are cards re-measured and the
			// scroll clamped.
			if (width != oldParentWidth) {
				checkScrollPosition = true;
				remeasureChildren = true;
			}
			
			oldParentHeight = height;
			oldParentWidth = width;
		}

		if(progressShown) {
			if(progress != null) {
				// The indicator is a square of a fifth of the shorter side, capped at
				// progressMaxSize; e.g. 480×800 gives 96 px.
				int size = Math.min(Math.min(height, width)/5, progressMaxSize);
				measureChild(progress, MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
			}
		}
		else {
			
			boolean hasLoadMore = false;
			// The footer is measured only when visible and a remeasure is pending; its arrow area
			// gets twice the view height, matching the span onLayout gives it.
			if ((remeasureLoadMore || remeasureChildren) && loadMore != null && loadMore.getVisibility() == View.VISIBLE) {
				
				loadMore.arrowContainer.setMinimumHeight(height * 2);

				measureChild(loadMore, widthMeasureSpec,
						MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));

				hasLoadMore = true;
			}
			
			if(remeasureChildren && this.getChildCount() > 0) {
				
				// When the footer was just measured, the last child is taken as the footer and
				// left out of the card loop; the flag is cleared first so later passes skip the
				// cards unless something sets it again.
				int childCount = getChildCount() - (hasLoadMore ? 1 : 0);
				remeasureChildren = false;
				for(int i = 0; i < childCount; i++) {
					View child = getChildAt(i);
					if(extendedItem == child) {
						// The expanded card spans the width less one margin and takes whatever
						// height its content needs; that result becomes the animation's target
						// size.
						measureChild(extendedItem, MeasureSpec.makeMeasureSpec(width - entryMargin, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));

						if(extendedItem.animation != null) {
							extendedItem.animation.setExpandedHeight(extendedItem.getMeasuredHeight());
							extendedItem.animation.setExpandedWidth(extendedItem.getMeasuredWidth());
						}
					}
					else {
						// Every other child in this range gets exactly the cell size from
						// calculateEntryDimention.
						measureChild(child, MeasureSpec.makeMeasureSpec(entryCalculatedWidth, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(entryCalculatedHeight, MeasureSpec.EXACTLY));
					}
				}
			}
		}
	}

	@Override
	public void onPullToRefreshBottom() {
		// Only defers to the base view.
		super.onPullToRefreshBottom();
	}

	@Override
	public void release() {
		// Cards are released before the base view releases its own parts.
		clear();
		super.release();
		
	}

	@Override
	public void requestLayout() {
		// Dropped while loadHistory is adding cards, including requests from running animations;
		// loadHistory asks again at the end.
		if(!loadingEntries) {
			super.requestLayout();
		}
	}
	
	@Override
	public void setOnLoadMore(View.OnClickListener listener) {
		// Kept for the next loadHistory, which passes it to addLoadMore when the manager has more
		// items.
		onLoadMore = listener;		
	}

	/**
	 * Listener for history item click
	 * 
	 */
	View.OnClickListener onEntryClicked = new View.OnClickListener() {
		
		// Tapping the expanded card collapses it and leaves none expanded; tapping another card
		// collapses the old one, expands the tapped one and stores its row.
		public void onClick(View v) {
			if(v != null && v instanceof HistoryItem) {
				HistoryItem newExtendedItem = (HistoryItem)v; 
				if(extendedItem != null) {
					extendedItem.collapse(true);
					if(extendedItem != newExtendedItem) {
						newExtendedItem.extend();
						setExtendedItemRow(newExtendedItem);
						extendedItem = newExtendedItem;
					}
					else {
						extendedItem = null;
						extendedItemRow = -1;
					}
				}
				else {
					newExtendedItem.extend();
					setExtendedItemRow(newExtendedItem);
					extendedItem = newExtendedItem;
				}
				
				// Cards must be re-measured because the expanded card's size differs from a cell,
				// and the scroll range changes with it.
				remeasureChildren = true;
				checkScrollPosition = true;
				requestLayout();
				invalidate();
			}
		}
	};

	/**
	 * History item's expand animation
	 * 
	 */
	public class ExpandAnimation extends Animation{
		
		/**
		 * Target size is the expanded card's measured size, set from onMeasure; the calculated
		 * size starts at the cell size read when the animation is created.
		 */
		private int targetHeight;
		private int targetWidth;
		private int calculatedHeight = entryCalculatedHeight;
		private int calculatedWidth = entryCalculatedWidth;
		/**
		 * Set by the listener when the animation ends; onLayout then stops using the animated
		 * rectangle.
		 */
		private boolean finished = false;
		private boolean expand = true;
		
		/**
		 * Centres of the card before and after the move; the end centre is set by the first layout
		 * during the animation.
		 */
		private int centerXStart;
		private int centerYStart;
		private int centerXEnd;
		private int centerYEnd;
		private Rect layoutRect = null;
		
		
		public ExpandAnimation() {
			// The listener marks the animation finished when it ends.
			setDuration(EXPAND_ANIMATION_LENGTH);
			setAnimationListener(listener);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Expanding grows the size from cell to target; e.g. cell height 130, target 400,
			// halfway gives 130 + (int)(270 × 0.5 + 0.5) = 265, the 0.5 rounding to nearest.
			if(expand) {
				calculatedHeight = entryCalculatedHeight +
						(int) ((targetHeight - entryCalculatedHeight) * interpolatedTime + 0.5f);
				calculatedWidth = entryCalculatedWidth + 
						(int) ((targetWidth - entryCalculatedWidth) * interpolatedTime + 0.5f);
			}
			else {
				// Collapsing runs the same interpolation backwards, from the target down to the
				// cell size.
				calculatedHeight = entryCalculatedHeight +
						(int) ((targetHeight - entryCalculatedHeight) * (1f - interpolatedTime) + 0.5f);
				calculatedWidth = entryCalculatedWidth + 
						(int) ((targetWidth - entryCalculatedWidth) * (1f - interpolatedTime) + 0.5f);
			}
			
			// The rectangle exists only after onLayout has set the end centre; until then only the
			// size changes.
			if(layoutRect != null) {
				calculateLayoutRect(interpolatedTime);
			}
			
			// Each frame asks the list for a new layout so onLayout applies the new size.
			HistoryList.this.requestLayout();
		}
		

		/**
		 * Calculate layout dimensions for history item 
		 *
		 * @param interpolatedTime
		 * @return Rectangle with calculated positions
		 */
		public Rect calculateLayoutRect(float interpolatedTime) {
			// The centre moves from the start at time 0 to the end at time 1; e.g. start x 200,
			// end x 540, time 0.5 gives 540 + (int)(-340 × 0.5 + 0.5) = 540 - 169 = 371. It needs
			// setEndCenter first, which creates the rectangle.
			int cX = centerXEnd + (int) ((centerXStart - centerXEnd)
					* (1f - interpolatedTime) + 0.5f);
			int cY = centerYEnd + (int) ((centerYStart - centerYEnd)
					* (1f - interpolatedTime) + 0.5f);
			
			int completeWidth = getCalculatedWidth();
			int completeHeight = getCalculatedHeight();
			
			layoutRect.left = cX - (completeWidth / 2);
			layoutRect.right = layoutRect.left + completeWidth;
			layoutRect.top = cY - (completeHeight / 2);
			layoutRect.bottom = layoutRect.top + completeHeight;
			
			return layoutRect;
		}
		

		/**
		 * Get animation height
		 *
		 * @return animation height
		 */
		public int getCalculatedHeight() {
			// A negative size falls back to the cell height; the width getter below does the same
			// with the cell width.
			return calculatedHeight < 0 ? entryCalculatedHeight : calculatedHeight;
		}
		

		/**
		 * Get animation width
		 *
		 * @return animation width
		 */
		public int getCalculatedWidth() {
			return calculatedWidth < 0 ? entryCalculatedWidth : calculatedWidth;
		}
		

		/**
		 * Get animation's location
		 *
		 * @return Rectangle with position information
		 */
		public Rect getLayoutRect() {
			return layoutRect;
		}

		

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}
		

		/**
		 * isFinished
		 *
		 * @return true - animation finished
		 * 			false - animation running
		 */
		public boolean isFinished() {
			return finished;
		}
		

		/**
		 * Reverse animation to collapse
		 * 
		 */
		public void setCollapse() {
			// If called before setExpandedHeight and setExpandedWidth, those also set the current
			// size to the target, so a collapse starts from full size.
			expand = false;
		}
		

		/**
		 * Set animation destination position
		 *
		 * @param centerX
		 * @param centerY
		 */
		public void setEndCenter(int centerX, int centerY) {
			// Also replaces the rectangle with a new empty one, which turns on rectangle updates
			// in applyTransformation.
			this.centerXEnd = centerX;
			this.centerYEnd = centerY;
			layoutRect = new Rect();
		}
		

		/**
		 * Set animation target height
		 *
		 * @param targetHeight target height
		 */
		public void setExpandedHeight(int targetHeight) {
			this.targetHeight = targetHeight;
			// When collapsing, the current size jumps to the target, since a collapse starts from
			// full size.
			if(!expand) {
				calculatedHeight = targetHeight;
			}
		}
		


		/**
		 * Set animation target width
		 *
		 * @param targetWidth target width
		 */
		public void setExpandedWidth(int targetWidth) {
			this.targetWidth = targetWidth;
			if(!expand) {
				calculatedWidth = targetWidth;
			}
		}
		


		/**
		 * Set animation start position
		 *
		 * @param centerX
		 * @param centerY
		 */
		public void setStartCenter(int centerX, int centerY) {
			this.centerXStart = centerX;
			this.centerYStart = centerY;
		}

		@Override
		public boolean willChangeBounds() {
			// Tells the framework the animation changes the view's bounds.
			return true;

		}
		
		/**
		 * Animation listener
		 */
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {}
			
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation) {
				// Read by onLayout and isFinished.
				finished = true;
			}
		};
	}

	/**
	 * Entry item is displayed when showing history on the list
	 * 
	 */
	public class HistoryItem extends RelativeLayout{
		/**
		 * Views of one card; description, clickDate and complete are created on the first extend
		 * and hidden again by collapse, and collapsed makes collapse() and extend() act only on a
		 * change of state.
		 */
		private ExpandAnimation animation;
		private Button complete;
		private TextView clickDate, description, title;
		private boolean completePressed = false;
		private CustomImageView icon;
		private GetOfferHistoryResponseData entry;
		private StatusTextView status;
		private TextView reward;
		private boolean collapsed;
		
		public HistoryItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		public HistoryItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public HistoryItem(Context context) {
			super(context);
			init();
		}
		
		/**
		 * Create a Complete button
		 * This button will direct user to offer's page or details
		 */
		private void createCompleteButton() {
			// Swaps the pressed and normal backgrounds by hand: a press shows the pressed
			// drawable, any later action such as move, up or cancel the normal one, and then
			// normal button handling runs.
			complete = new Button(getContext()) {
				
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					if(isEnabled()) {
						switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if(!completePressed) {
								setBackgroundDrawable(completeButtonBackground[1]);
								completePressed = true;
							}
							break;
						default:
							if(completePressed) {
								setBackgroundDrawable(completeButtonBackground[0]);
								completePressed = false;
							}
						}
					}
					return super.onTouchEvent(event);
				}
			};
			complete.setId(ID_COMPLETE);
			
			// Loaded once per list and shared by every card's button.
			if(completeButtonBackground == null) {
				completeButtonBackground = new Drawable[3];
				completeButtonBackground[0] = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BACKGROUND_NORMAL, true);
				completeButtonBackground[1] = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BACKGROUND_PRESSED, true);
				completeButtonBackground[2] = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BACKGROUND_DISABLED, true);
			}
			
			complete.setPadding(iconMargin, iconMargin, iconMargin, iconMargin);
			
			
			// Only an entry with a redirect URL gets a working button; otherwise it is disabled
			// with the unavailable text and colours.
			if(entry.hasRedirectUrl()) {
				
				complete.setBackgroundDrawable(completeButtonBackground[0]);
				complete.setText(StringsManager.getString(StringResources.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BUTTON_CLICK_TO_PROCEED));
				complete.setTextColor(ThemeManager.getColor(
					ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BUTTON_ENABLED_TEXT_COLOR));
				
				complete.setOnClickListener(
					new View.OnClickListener() {
						
						public void onClick(View v) {
							
							OfferClickManager.disableClick();
							
							long id = 0;
							String url = entry.getRedirectUrl();
							String videoUrl = entry.getVideoUrl();
							String videoActionUrl = entry.getActionUrl();
							String packageName = entry.getPackageName();
							
							
							try {
								id = Long.parseLong(entry.getId());
							}
							catch(Exception ex) {
								// Ignore - id will remain 0
							}
							
							// The video path needs a positive id and a video URL longer than one
							// character; it opens the video screen only if an action URL is also
							// present, and otherwise falls through to the redirect URL without
							// trying the package. Example: id "42", a video URL and no action URL
							// go straight to moveToMarket.
							if(id > 0 && videoUrl != null && videoUrl.length() > 1) {
								if(videoActionUrl != null && videoActionUrl.length() > 1) {
									ActivityManager.startComplexVideoOfferActivity(getContext(), videoUrl, videoActionUrl, 
											entry.getDevicePayoutCurrency().getId(), id, SDKResult.TYPE_NATIVE_OFFERWALL);
									return;
								}
							}
							else if(packageName != null && !packageName.trim().equals("")){
								// Outside the video path, an app is launched by package name and
								// the handler stops when launchApp reports success; otherwise the
								// redirect URL is tried.
								if(ActivityManager.launchApp(getContext(), packageName)) {
									return;
								}
							}
							
							// Last step for every path that did not return: open the redirect URL
							// using the shared monetization context.
							if(url != null && !url.trim().equals("")) {
								ActivityManager.moveToMarket(MonetizationSharedDataManager.getContext(), 
										url, SDKResult.TYPE_NATIVE_OFFERWALL);
							}
						}
					}
				);
			}
			else {
				complete.setEnabled(false);
				complete.setBackgroundDrawable(completeButtonBackground[2]);
				complete.setText(StringsManager.getString(StringResources.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BUTTON_OFFER_UNAVAILABLE));
				complete.setTextColor(ThemeManager.getColor(
					ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BUTTON_DISABLED_TEXT_COLOR));
			}
			// Padding is set again after the background, since setting a background drawable that
			// has its own padding replaces the view's padding.
			complete.setPadding(iconMargin, iconMargin, iconMargin, iconMargin);
			
			addView(complete);
			
		}

		private void init() {
			
			// Builds the views every card shows, collapsed or not; their placement rules come from
			// collapse() or extend().
			icon = new CustomImageView(getContext());
			title = new ScrollingTextView(getContext());
			reward = new TextView(getContext());
			status = new StatusTextView(getContext());
			
			icon.setId(ID_ICON);
			title.setId(ID_TITLE);
			reward.setId(ID_REWARD);
			setId(ID_ENTRY);
			status.setId(ID_STATUS);
			
			// Every card reports taps to the list's shared onEntryClicked listener.
			setOnClickListener(onEntryClicked);
			
			setPadding(iconMargin, iconMargin, iconMargin, iconMargin);
			
			addView(icon);
			addView(title);
			addView(reward);
			addView(status);
			
		}
		
		/**
		 * The constructor loadHistory uses: builds the views, then fills them and applies the
		 * collapsed layout through setEntry.
		 */
		public HistoryItem(GetOfferHistoryResponseData entry) {
			super(HistoryList.this.getContext());
			init();
			setEntry(entry);
		}
		
		@Override
		public void clearAnimation() {
			// Also forgets the ExpandAnimation, so onLayout places this card at its measured size.
			animation = null;
			super.clearAnimation();
		}
		

		/**
		 * Collapse history item from extended state
		 */
		public void collapse(boolean useAnimation) {
			
			// Acts only when expanded; restores the status background, hides the detail views,
			// stops any animation and sets the compact rules: icon on the left, title beside it at
			// the top, status under the title at the bottom, reward to the status's right,
			// bottom-aligned.
			if(!collapsed) {
				
				if(entry != null) {
					setBackgroundDrawable(getEntryBackground(entry.getStatus()));
				}
				
				if(complete != null) {
					complete.setVisibility(View.GONE);
				}
				
				if(description !=null) {
					description.setVisibility(View.GONE);
				}
				
				if(clickDate != null) {
					clickDate.setVisibility(View.GONE);
				}
				
				clearAnimation();
				
				collapsed = true;
				
				LayoutParams params = new LayoutParams(iconSize, iconSize);
				params.addRule(ALIGN_PARENT_LEFT);
				params.setMargins(0, 0, iconMargin, 0);
				icon.setLayoutParams(params);
				
				params = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RIGHT_OF, ID_ICON);
				params.addRule(ALIGN_PARENT_TOP);
				params.addRule(ALIGN_PARENT_RIGHT);
				params.setMargins(iconMargin, 0, 0, iconMargin);
				title.setLayoutParams(params);
				
				params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(ALIGN_PARENT_BOTTOM);
				params.addRule(BELOW, ID_TITLE);
				params.addRule(RIGHT_OF, ID_ICON);
				params.setMargins(iconMargin, 0, 0, entryExpandedBottomMargin);
				status.setLayoutParams(params);
				
				params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RIGHT_OF, ID_STATUS);
				params.addRule(ALIGN_PARENT_RIGHT);
				params.addRule(ALIGN_BOTTOM, ID_STATUS);
				params.setMargins(iconMargin, 0, iconMargin, 0);
				reward.setLayoutParams(params);
				reward.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				reward.setTextSize(10f);
				
				title.setTypeface(Typeface.DEFAULT_BOLD);
				title.setTextSize(12f);
			}
		}
		
		/**
		 * Create an extended view of the item
		 */
		public void extend() {
			
			// Acts only when collapsed; collapsed is cleared even when entry is null, in which
			// case nothing else changes.
			if(collapsed) {
				
				collapsed = false;
				if(entry != null) {
				
					// Any earlier animation is dropped before a new one starts.
					clearAnimation();
					setBackgroundDrawable(null);
					setBackgroundDrawable(getEntryBackground(entry.getStatus()).mutate());
					animation = new ExpandAnimation();
					setAnimation(animation);
					// The start centre is the card's current middle in list coordinates, taken
					// before the next layout moves it; onLayout later supplies the end centre.
					animation.setStartCenter(getLeft() + getWidth() / 2,
							getTop() + getHeight() / 2);
					animation.start();
					
					// Details are built once and kept; collapse only hides them.
					if(description == null) {
						description = new TextView(getContext());
						description.setId(ID_DESCRIPTION);
						description.setTextSize(10f);
						
						// Falls back to the short message when the full one is null or blank.
						String desc = entry.getFullConversionActionMessage();
						if(desc == null || desc.trim().equals("")) {
							desc = entry.getShortConversionActionMessage();
						}
						description.setText(desc);
						addView(description);
					}
					
					if(clickDate == null) {
						clickDate = new TextView(getContext());
						clickDate.setId(ID_CLICK_DATE);
						clickDate.setTextSize(8f);
						
						clickDate.setText(StringsManager.getString(StringResources.OFFERWALL_HISTORYLIST_ITEM_CLICKDATE)
								+ HistoryManager.calculateDate(entry.getClickDate()));
						addView(clickDate);
					}
					
					// Text colours follow the status; anything other than verified, pending or
					// expired uses the unknown colours.
					switch(entry.getStatus()) {
					case VERIFIED:
						clickDate.setTextColor(
								ThemeManager.getColor(
										ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_CLICKDATE_TEXT_COLOR));
						description.setTextColor(
								ThemeManager.getColor(
										ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_DESCRIPTION_TEXT_COLOR));
						break;
					case PENDING:
						clickDate.setTextColor(
								ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_CLICKDATE_TEXT_COLOR));
						description.setTextColor(
								ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_DESCRIPTION_TEXT_COLOR));
						break;
					case EXPIRED:
						clickDate.setTextColor(
								ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_CLICKDATE_TEXT_COLOR));
						description.setTextColor(
								ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_DESCRIPTION_TEXT_COLOR));
						break;
					default:
						clickDate.setTextColor(
								ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_CLICKDATE_TEXT_COLOR));
						description.setTextColor(
								ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_DESCRIPTION_TEXT_COLOR));
					}
					
					description.setVisibility(View.VISIBLE);
					clickDate.setVisibility(View.VISIBLE);
						
					// Expanded rules stack title, description, status and click date under each
					// other, right of the icon.
					LayoutParams params = new LayoutParams(iconSize, iconSize);
					params.addRule(ALIGN_PARENT_LEFT);
					params.setMargins(0, 0, iconMargin, 0);
					icon.setLayoutParams(params);
					
					params = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					params.addRule(RIGHT_OF, ID_ICON);
					params.addRule(ALIGN_PARENT_TOP);
					params.addRule(ALIGN_PARENT_RIGHT);
					params.setMargins(iconMargin, 0, 0, iconMargin);
					title.setLayoutParams(params);
					
					params = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.addRule(RIGHT_OF, ID_ICON);
					params.addRule(BELOW, ID_TITLE);
					params.addRule(ALIGN_PARENT_RIGHT);
					params.setMargins(0, 0, iconMargin, iconMargin);
					description.setLayoutParams(params);
					
					params = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.addRule(RIGHT_OF, ID_ICON);
					params.addRule(BELOW, ID_DESCRIPTION);
					params.setMargins(iconMargin, 0, 0, 0);
					status.setLayoutParams(params);
					
					// Pending entries also get the complete button on the right, spanning from the
					// status's top to the reward's bottom, with the reward moved under the click
					// date.
					if(entry.getStatus() == ConversionStatus.PENDING){
						if(complete == null) {
							createCompleteButton();
						}
						complete.setVisibility(View.VISIBLE);
						
						params = new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						params.addRule(RIGHT_OF, ID_ICON);
						params.addRule(BELOW, ID_STATUS);
						params.setMargins(iconMargin, 0, 0, 0);
						clickDate.setLayoutParams(params);
						
						params = new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						params.addRule(RIGHT_OF, ID_ICON);
						params.addRule(BELOW, ID_CLICK_DATE);
						params.setMargins(iconMargin, 0, 0, entryExpandedBottomMargin);
						reward.setLayoutParams(params);
						reward.setTextSize(10f);
						reward.setGravity(Gravity.RIGHT);
						
						params = new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						params.addRule(ALIGN_PARENT_RIGHT);
						params.addRule(ALIGN_TOP, ID_STATUS);
						params.addRule(ALIGN_BOTTOM, ID_REWARD);
						params.setMargins(0, 0, iconMargin, 0);
						complete.setLayoutParams(params);
					}
					else {
						// Other statuses have no button; the reward sits at the right edge, level
						// with the click date's bottom.
						params = new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						params.addRule(RIGHT_OF, ID_ICON);
						params.addRule(BELOW, ID_STATUS);
						params.setMargins(iconMargin, 0, 0, 0);
						clickDate.setLayoutParams(params);
						
						params = new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						params.addRule(ALIGN_PARENT_RIGHT);
						params.addRule(ALIGN_BOTTOM, ID_CLICK_DATE);
						params.setMargins(0, 0, iconMargin, 0);
						reward.setLayoutParams(params);
						reward.setTextSize(12f);
						reward.setGravity(Gravity.RIGHT);
					}
					
					// Tells the next onLayout to scroll this card fully into view.
					scrollToExtendedChild = true;
				}
			}
		}
		

		/**
		 * Release an item from the list - clear all it's components and references
		 */
		public void release() {
			
			// Drops the icon background, the entry and the button background, then removes all
			// child views; afterwards extend() does nothing beyond clearing collapsed.
			icon.setBackgroundDrawable(null);
			entry = null;
			if(complete != null) {
				complete.setBackgroundDrawable(null);
			}
			
			removeAllViews();
		}
		

		/**
		 * Set entry rendered by the item
		 * 
		 * @param entry
		 */
		public void setEntry(GetOfferHistoryResponseData entry) {
			
			// A null entry is ignored and leaves the card unchanged.
			if(entry != null) {
				this.entry = entry;
				status.setText(entry.getDisplayStatus());
				icon.setImageFromInternet(entry.getsmallIconURL());
				title.setText(entry.getDisplayName());
				// The reward text is the reward label, the amount, a space and the currency's
				// display name.
				reward.setText(StringsManager.getString(StringResources.OFFERWALL_HISTORYLIST_ITEM_REWARD) 
					+ entry.getDevicePayoutCurrency().getAmount() + " " +
						entry.getDevicePayoutCurrency().getDisplayName());
				switch(entry.getStatus()) {
				
				case VERIFIED:
					status.setTextColor(ThemeManager.getColor(
						ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_STATUS_TEXT_COLOR));
					title.setTextColor(
						ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_TITLE_TEXT_COLOR));
					reward.setTextColor(
						ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_REWARD_TEXT_COLOR));
					break;
				case PENDING:
					status.setTextColor(ThemeManager.getColor(
						ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_STATUS_TEXT_COLOR));
					title.setTextColor(
						ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_TITLE_TEXT_COLOR));
					// Picks the available colour only when a redirect URL exists, the same test
					// that enables the complete button.
					if(entry.hasRedirectUrl()) {
						reward.setTextColor(
							ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_REWARD_AVAILABLE_TEXT_COLOR));
					}
					else {
						reward.setTextColor(
							ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_REWARD_UNAVAILABLE_TEXT_COLOR));
					}
					break;
				case EXPIRED:
					status.setTextColor(ThemeManager.getColor(
						ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_STATUS_TEXT_COLOR));
					title.setTextColor(
						ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_TITLE_TEXT_COLOR));
					reward.setTextColor(
						ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_REWARD_TEXT_COLOR));
					break;
				default:
					status.setTextColor(ThemeManager.getColor(
						ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_STATUS_TEXT_COLOR));
					title.setTextColor(
						ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_TITLE_TEXT_COLOR));
					reward.setTextColor(
						ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_REWARD_TEXT_COLOR));
				}
				// collapse() only acts when not collapsed, so the flag is cleared first to force
				// the compact rules onto a new card.
				collapsed = false;
				collapse(false);
			}
		}
		
		/**
		 * This class represents components for presenting conversion status in  human readable form
		 * In addition to status, StatusTextView displays a label in front of it
		 * 
		 */
		class StatusTextView extends LinearLayout{

			
			/**
			 * Space between label and status, converted from dp to pixels; with BETWEEN_TEXT_SPACE
			 * at 0 the two texts touch.
			 */
			private int betweenTextSpaceDip;
			private TextView label;
			private TextView status;
			private final static float BETWEEN_TEXT_SPACE = 0;
			
			public StatusTextView(Context context) {
				super(context);
				init();
			}

			public StatusTextView(Context context, AttributeSet attrs) {
				super(context, attrs);
				init();
			}

			private void init() {
				setWillNotDraw(false);
				
				betweenTextSpaceDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						BETWEEN_TEXT_SPACE, getContext().getResources().getDisplayMetrics());
				
				label = new TextView(getContext());
				status = new TextView(getContext());
				
				// Label then status side by side, bottom-aligned so texts of different sizes share
				// a bottom edge.
				setOrientation(HORIZONTAL);
				setGravity(Gravity.BOTTOM);
				
				LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, betweenTextSpaceDip, 0);
				label.setLayoutParams(params);
				
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				status.setLayoutParams(params);
				
				label.setText(StringsManager.getString(StringResources.OFFERWALL_HISTORYLIST_ITEM_STATUS_LABEL));
				
				// Sizes come from the list's static fields, set in HistoryList.init().
				label.setTextSize(statusLabelTextSize);
				status.setTextSize(statusTextSize);
				status.setTypeface(Typeface.DEFAULT_BOLD);
				
				addView(label);
				addView(status);
			}
			

			/**
			 * Only the status part changes; the label keeps its StringsManager text.
			 */
			public void setText(String txt) {
				status.setText(txt);
			}
			
			/**
			 * The label and the status always share one colour.
			 */
			public void setTextColor(int color) {
				label.setTextColor(color);
				status.setTextColor(color);
			}
		}
	}
}
