package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.interfaces.IOfferContainer;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.OfferClickManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class OfferwallOfferListV2 extends PullToLoadMoreView implements IOfferContainer {

	private static final int OFFER_MARGIN = 8;
	private static final int OFFER_BACKGROUND_ROUND_EDGE_RADIUS = 10;

	
	protected boolean loadingOffers = false;
	private int offerWidthDip;
	private int offerHeightDip;
	private int offerHeightMaxDip;
	private int offersMargin;
	private List<OfferwallRow> offerViews;
	private Drawable offerBackground;
	private Paint gridlinesPaint;
	private int offerRowCalculatedWidth;
	private int offerItemCalculatedHeight;
	private int offersPerRow;
	private int oldParentHeight = 0;
	private int oldParentWidth = 0;
	private View offerToScrollTo = null;
	private DeviceScreenSize screenSize;
	private boolean gridView = false;
	
	public class CustomShapeDrawable extends ShapeDrawable {
		
		private final Paint strokePaint = new Paint();
		
		public CustomShapeDrawable (Shape s, int strokeColor){
			super (s);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(1);
			strokePaint.setColor(strokeColor);
			strokePaint.setAntiAlias(true);
		}
		
		@Override
	      protected void onDraw (Shape shape, Canvas canvas, Paint paint){
			  super.onDraw(shape, canvas, paint);
			  // The stroke is drawn after the fill, so the outline stays on top of the gradient.
			  shape.draw(canvas, strokePaint);
	  }
		
	}
	private View.OnClickListener onOfferClick = new View.OnClickListener() {
		@Override
		public synchronized void onClick(View v) {
			// If the click was not already disabled
			// Go to the offer description screen
			if (v instanceof OfferwallRow && !OfferClickManager.isClickDisabled()) {
				// The click is disabled before any work, so repeated taps cannot open an offer
				// twice. It is enabled again here only on the description path. The save path
				// leaves the enabling to other code.
				OfferClickManager.disableClick();
				OfferBasic selectedOffer = ((OfferwallRow)v).getOffer();
				if(selectedOffer != null){
					OfferManager.getInstance().setSelectedOffer(selectedOffer);
					//Keep track of the selected currency for this offer
					selectedOffer.setSelectedCurrencyIndex(SelectedCurrencyManager.getInstance().getSelectedCurrencyIndex());
					
					// An offer with a non-blank action message opens the description screen. Any
					// other offer saves the click at once, with progress shown until the server
					// replies.
					if (selectedOffer.getFullConversionActionMessage() != null && selectedOffer.getFullConversionActionMessage().trim().length() > 0) {
						
						//Go to the offer preview
						ActivityManager.startOfferDescriptionActivity(OfferwallOfferListV2.this.getContext(),selectedOffer, SDKResult.TYPE_NATIVE_OFFERWALL);
						
						// Re-Enable the offer clicking
						OfferClickManager.enableClick();
					}
					else {
						showProgress();
						ServerRequestManager.getInstance().saveOfferClick(getContext(), selectedOffer, SDKResult.TYPE_NATIVE_OFFERWALL, new OnTaskCompletedListener() {

							@Override
							public void onTaskCompleted(String result) {
								// Remove the progress bar indication when the MR save has completed, without delays or timers
								OfferwallOfferListV2.this.hideProgress();
							}
						});
					}
					
					// The close listener fires on both paths, but only when an offer exists.
					OfferwallLayout.fireOnCloseOfferwallListener();
				}
			}
		}
	};

	public OfferwallOfferListV2(Context context) {
		super(context);
		init();
	}
	public OfferwallOfferListV2(Context context,AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public OfferwallOfferListV2(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public OfferwallOfferListV2(Context context,DeviceScreenSize screenSize) {
		super(context);
		this.screenSize = screenSize;
		init();
	}

	/**
	 * Works out how many offers fit in a row and their width and height. It is called from
	 * onMeasure and getOffersPerScreen. Offers per row is floor(w / (offerWidth + margin)), and it
	 * is forced to 1 when the list view is on or when not even one offer fits. For example, at
	 * density 1 with w=1080, 1080/(350+8)=3 per row. Each row item is then (1080-3*8)/3=352 px
	 * wide.
	 */
	private void calculateOfferDimention(int w, int h) {
		
		//Get the number of offers per row
		offersPerRow = w / (offerWidthDip + offersMargin);
		
		//If there isn't room for a single offer, or the grid view is off, show one offer per row
		if (offersPerRow <= 0 || !gridView) {
			offersPerRow = 1;
		}
		
		//Calculated the variable width consumed by each offer row
		offerRowCalculatedWidth = (w - (offersMargin*offersPerRow)) / offersPerRow;
		if (gridView) {
			// In the grid the item height follows the screen height, h/6, kept between the base
			// height and twice the base height. With a base of 80 and h=600, h/6=100, so the
			// height is 100. With h=300 the height stays at 80.
			offerItemCalculatedHeight = Math.min(offerHeightMaxDip, Math.max(offerHeightDip, h/6));
		}
		else {
			offerItemCalculatedHeight = offerHeightDip; 
		}
	}
	
	/**
	 * Only called with a non-empty offer list and more than one offer per row. Index 0 is always a
	 * valid offer.
	 */
	private void drawGridSeparators(Canvas canvas) {
		//Draw the gridlines on the left, right, between the offers (according to the place in each line) and above the first / below the last offer
		//Note that when the last offer is added at the end of the list it can still be filling its row,
		//so we have to handle 2 cases: end vertical line is at the end of the first offer row or the last filled offer in list
		int numOfFullRows = offerViews.size() / offersPerRow;
		int remainingOffers = offerViews.size() % offersPerRow;
		int clipTop = getScrollY();
		int clipBottom = getScrollY()+getHeight();
		int topOffset = offersMargin/2;
		
		OfferwallRow firstOffer = offerViews.get(0);
		
		if (numOfFullRows > 0) {
			//Start the list lines in the first row, at the beginning of the first offer in the row and ending at the end of the last offer in it
			OfferwallRow lastOffer = offerViews.get(offersPerRow-1);
			canvas.drawLine(firstOffer.getLeft(), firstOffer.getTop()-topOffset, lastOffer.getRight(), lastOffer.getTop()-topOffset, gridlinesPaint);
			OfferwallRow offerInit;
			for (int i=0; i <numOfFullRows; i++) {
				offerInit = offerViews.get(i*offersPerRow);
				// Rows above or below the visible part are skipped. Rows are laid out top to
				// bottom, so the loop can stop at the first row below the screen.
				if (offerInit.getBottom() < clipTop) {
					continue;
				}
				if (offerInit.getTop() > clipBottom) {
					break;
				}
				canvas.drawLine(firstOffer.getLeft(), offerInit.getBottom()+topOffset, lastOffer.getRight(), offerInit.getBottom()+topOffset, gridlinesPaint);
			}
		}
		OfferwallRow lastOffer = offerViews.get(offerViews.size()-1);
		// If the rows are all full, or the partial last row is below the visible area, the
		// vertical lines of the first row can run down the whole visible height.
		if (remainingOffers == 0 || lastOffer.getTop() >= clipBottom) {
			//Draw the vertical lines of the first row across the visible part of the list
			boolean leftLinesDrawn = false;
			int upperLinesPositionY = Math.max(firstOffer.getTop()-topOffset, clipTop);
			int lowerLinesPositionY = Math.min(lastOffer.getBottom()+topOffset, clipBottom);
			for (int i=0; i<offersPerRow; i++) {
				OfferwallRow rowOffer = offerViews.get(i);
				if (!leftLinesDrawn) {
					canvas.drawLine(rowOffer.getLeft(), upperLinesPositionY, rowOffer.getLeft(), lowerLinesPositionY, gridlinesPaint);
					leftLinesDrawn = true;
				}
				canvas.drawLine(rowOffer.getRight(), upperLinesPositionY, rowOffer.getRight(), lowerLinesPositionY, gridlinesPaint);
			}
		}
		else {
			canvas.drawLine(firstOffer.getLeft(),lastOffer.getBottom()+topOffset,lastOffer.getRight(), lastOffer.getBottom()+topOffset, gridlinesPaint);
			//Draw the vertical lines of the remaining offers
			boolean leftLinesDrawn = false;
			int upperLinesPositionY = Math.max(firstOffer.getTop()-topOffset, clipTop);
			// If there are no full offer rows
			if (numOfFullRows == 0) {
				//Draw the separators of the last non-full row
				int currentOfferInFirstLine = offerViews.size() - remainingOffers;
				for (int i=currentOfferInFirstLine; i<offerViews.size(); i++) {
					OfferwallRow rowOffer = offerViews.get(i);
					if (!leftLinesDrawn) {
						canvas.drawLine(rowOffer.getLeft(), rowOffer.getTop()-topOffset, rowOffer.getLeft(), rowOffer.getBottom()+topOffset, gridlinesPaint);
						leftLinesDrawn = true;
					}
					canvas.drawLine(rowOffer.getRight(), rowOffer.getTop()-topOffset, rowOffer.getRight(), rowOffer.getBottom()+topOffset, gridlinesPaint);
				}
			}
			else {
				//Draw the rest of the separators of the filled rows and the end of the list
				for (int i=0; i<offersPerRow; i++) {
					OfferwallRow firstRowOffer = offerViews.get(i);
					OfferwallRow lastRowOffer;
					//Get the last row with extra offers
					if (remainingOffers > 0) {
						// Starting at size-remaining and decrementing remaining moves one index
						// forward each column. For example, with size 7 and remaining 1 the index
						// is 6.
						lastRowOffer = offerViews.get(offerViews.size()-remainingOffers);
						remainingOffers -= 1;
					}
					else {
						//Append to the last row of full offers and finish the edges off with the last offer in it
						lastRowOffer = offerViews.get((numOfFullRows-1)*offersPerRow + i);
					}
					if (!leftLinesDrawn) {
						canvas.drawLine(firstRowOffer.getLeft(), upperLinesPositionY, lastRowOffer.getLeft(), lastRowOffer.getBottom()+topOffset,gridlinesPaint);
						leftLinesDrawn = true;
					}
					canvas.drawLine(firstRowOffer.getRight(), upperLinesPositionY, lastRowOffer.getRight(), lastRowOffer.getBottom()+topOffset,gridlinesPaint);
				}
			}
		}
	}
	
	/**
	 * Horizontal separators are drawn only for the visible offers. The two edge verticals span the
	 * whole list and are drawn without clipping.
	 */
	private void drawListSeparators(Canvas canvas) {
		boolean listStarted = false;
		int clipTop = getScrollY();
		int clipBottom = getScrollY()+getHeight();
		int topOffset = offersMargin/2;
		
		//Draw the separators around all the offers
		for (OfferwallRow offerView : offerViews) {
			if (offerView.getBottom() < clipTop) {
				continue;
			}
			if (offerView.getTop() > clipBottom) {
				break;
			}
			//Draw separator on the top of the visibly to be first offer
			if (!listStarted) {
				listStarted = true;
				canvas.drawLine(offerView.getLeft(), offerView.getTop()-topOffset, offerView.getRight(), offerView.getTop()-topOffset, gridlinesPaint);
			}
			//Draw separator under every visible offer
			canvas.drawLine(offerView.getLeft(), offerView.getBottom()+topOffset, offerView.getRight(),offerView.getBottom()+topOffset, gridlinesPaint);
		}
		
		//For simplicity's sake, we'll only draw the end vertical separators for the list from the top to the bottom of the entire list, one line on the left and one on the right
		//Draw vertical lines on the edges down the whole list
		OfferwallRow firstOffer = offerViews.get(0);
		OfferwallRow lastOffer = offerViews.get(offerViews.size()-1);
		canvas.drawLine(firstOffer.getLeft(), firstOffer.getTop()-topOffset, firstOffer.getLeft(), lastOffer.getBottom()+topOffset, gridlinesPaint);
		canvas.drawLine(firstOffer.getRight(), firstOffer.getTop()-topOffset, firstOffer.getRight(), lastOffer.getBottom()+topOffset, gridlinesPaint);
	}
	
	private void init() {
		// The base sizes are given in dp and converted to pixels for the current display. The
		// maximum height is twice the base height.
		offerWidthDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getContext().getResources().getDisplayMetrics());
		offerHeightDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getContext().getResources().getDisplayMetrics());
		offerHeightMaxDip = offerHeightDip * 2; 
		offersMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OFFER_MARGIN, getContext().getResources().getDisplayMetrics());
		// ViewGroups skip onDraw by default. Without this line the separators would never be
		// drawn.
		this.setWillNotDraw(false);
		offerViews = new ArrayList<OfferwallRow>();
		
		int gridlinesColor = ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_GRIDLINE_COLOR);
		// A gridline colour of 0 means no gridlines. gridlinesPaint then stays null, and onDraw
		// skips all separators.
		if (gridlinesColor != 0) {
			gridlinesPaint = new Paint();
			gridlinesPaint.setAntiAlias(true);
			gridlinesPaint.setStrokeWidth(2);
			gridlinesPaint.setColor(gridlinesColor);
			//Set the paint in the OfferwallRow static as well
			Paint borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			borderPaint.setStrokeWidth(1);
			borderPaint.setColor(gridlinesColor);
			OfferwallRow.setGridlinePaint(borderPaint);
		}
		
		// Create default drawable for offers background
		int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OFFER_BACKGROUND_ROUND_EDGE_RADIUS, getContext().getResources().getDisplayMetrics());
		// The corners alternate x and y radii, with x one pixel smaller than y.
		float[] radiusArr = new float[] { radius-1, radius, radius-1, radius, radius-1, radius, radius-1, radius };
        RoundRectShape rr = new RoundRectShape(radiusArr, null, null);
                
		offerBackground = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND);
		//If there is no background drawable then create the default
		if (offerBackground == null) {
			CustomShapeDrawable offerDrawable = new CustomShapeDrawable (rr, 0xff000000);
		    offerDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
				
				@Override
				public Shader resize(int width, int height) {
					// The gradient runs vertically over two thirds of the width, not the height.
					// MIRROR makes the pattern bounce back past that length.
					return new LinearGradient(0, 0, 0, 2*width/3, ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND), Color.LTGRAY, Shader.TileMode.MIRROR);
				}
			});
		    offerBackground = offerDrawable;
		}
		
		ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_OFFERLIST_BACKGROUND);
		
	}
	
	/**
	 * The pending target is cleared before scrolling, so onLayout does not scroll to it again. The
	 * target position is capped at scrollBottom, so the scroll never goes past the end of the
	 * list.
	 */
	private boolean scrollToOffer(View offerView) {
		boolean result = false;
		if (offerView != null) {
			//Scroll slowly to the offer in the list
			offerToScrollTo = null;
			// The offer's top minus half the margin places the separator above the offer at the
			// top edge of the view.
			scrollSmoothTo(Math.min(offerView.getTop() - offersMargin/2, scrollBottom), 1500, false);
			result = true;
		}
		return result;
	}
	@Override
	public void addLoadMore(View.OnClickListener loadMoreClick) {
		super.addLoadMore(loadMoreClick);
	}

	@Override
	public void addOffer(int index, boolean offset) {
		addOffer(OfferManager.getInstance().get(index));
	}
	
	public void addOffer(OfferBasic offerData) {
		OfferwallRow offer = new OfferwallRow(this.getContext(), screenSize);
		offer.setOfferData(offerData);
		offer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ThemeManager.setViewBackground(offer, ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND);
		offer.setOnClickListener(onOfferClick);
		// A new child needs a measure pass before it gets sizes. Without this flag, onMeasure
		// would leave the new row unmeasured.
		remeasureChildren = true;
		this.addView(offer);
		offerViews.add(offer);
	}

	@Override
	public void clearOffers() {
		if (getChildCount()>0) {
			remeasureChildren = true;
			// Each row is released before the views are removed. Removing first would leave
			// nothing to iterate.
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				if (v instanceof OfferwallRow) {
					((OfferwallRow) v).release();
				}
			}
			this.removeAllViews();
			offerViews.clear();
			if (loadMore != null) { loadMore.setVisibility(View.GONE);}
			// If we are showing progress, make sure to reinforce it, because we are about to change the layout
			if (progressShown) { progressShown = false; this.showProgress(); }
			postInvalidate();
		}
	}

	@Override
	public int getOffersPerScreen(int width, int height) {
		this.calculateOfferDimention(width, height);
		// The count is full rows times offers per row, with a floor of 10. If the height fits no
		// full row, the result is still 10.
		int numOfRows = height / (offerItemCalculatedHeight + offersMargin);
		int offersPerScreen = offersPerRow*numOfRows;
		
		//At least 10 offers
		return Math.max(offersPerScreen, 10);
	}

	@Override
	public void hideProgress() {
		super.showProgress(false);
	}

	@Override
	public boolean isGridView() {
		return gridView;
	}

	@Override
	public void loadOffersFromOfferManager(final View.OnClickListener clickTarget ) {
		try{
			if (OfferManager.getInstance().size() > 0) {
				// While this flag is set, requestLayout is suppressed. Adding many offers then
				// triggers only the single layout at the end. The flag is cleared even when
				// loading throws.
				loadingOffers = true;
				for (OfferBasic offer : OfferManager.getInstance().getItems()) {
					addOffer(offer);
				}
				if (OfferManager.getInstance().hasMore()) {
					addLoadMore(clickTarget);
				}
			}
		}
		catch (Exception ex) {
			Log.e("Exception caught while loading offers in the offerwall", ex);
		}
		loadingOffers = false;
		this.requestLayout();
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Separators are skipped while progress is shown, when there are no offers, and when no
		// gridline colour is themed.
		if (!offerViews.isEmpty() && gridlinesPaint != null && !progressShown) {
			if (offersPerRow == 1 || !gridView) {
				drawListSeparators(canvas);
			}
			else {
				drawGridSeparators(canvas);
			}
		}
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (progressShown) {
			if (progress != null) {
				int x = (r-l)/2;
				int y = this.getScrollY()+(b-t)/2;
				int xOffset = progress.getMeasuredWidth()/2;
				int yOffset = progress.getMeasuredHeight()/2;
				// The progress indicator is centred in the visible area, offset by the current
				// scroll.
				progress.layout(x-xOffset, y-yOffset,x+xOffset,y+yOffset);
			}
		}
		else {
			int childLeft = offersMargin/2;
			// Offers start half a margin from the left edge, and half a margin plus 4 dp from the
			// top.
			int childTop = offersMargin/2 + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getContext().getResources().getDisplayMetrics());
			int n = 0;
			int finalViewBottom = 0;
			boolean loadChanged = false;
			for (int i=0; i < getChildCount(); i++) {
				View child = this.getChildAt(i);
				if (child instanceof OfferwallRow) {
					int width = offerRowCalculatedWidth;
					int height = child.getMeasuredHeight();
					int childRight = childLeft + width;
					int childBottom = childTop + height;
					
					child.layout(childLeft, childTop, childRight, childBottom);
					childLeft += width + offersMargin;
					n += 1;
					
					finalViewBottom = childBottom > finalViewBottom ? childBottom : finalViewBottom;
					
					// After offersPerRow items, layout wraps to a new row below the tallest bottom
					// so far, plus one margin.
					if (n >= offersPerRow) {
						n = 0;
						childLeft = offersMargin/2;
						childTop = finalViewBottom + offersMargin;
					}
				}
				else if (child == loadMore) { loadChanged = true; }
			}
			finalViewBottom += (offersMargin/2+2);
			
			if (loadChanged && loadMore != null) {
				loadMore.setVisibility(View.VISIBLE);
				int arrowHeight = loadMore.visiblePart.getMeasuredHeight();
				//Slide up the arrow if there isn't enough offers to fill the screen
				finalViewBottom = Math.max(finalViewBottom + arrowHeight, this.getMeasuredHeight())+1;
				//Allow the user to "drag" the arrow downwards to trigger the reload of more offers, so allow the arrow to be twice as high as it is now
				loadMore.layout(0, finalViewBottom-arrowHeight, this.getMeasuredWidth(), finalViewBottom-arrowHeight+2*this.getMeasuredHeight()+arrowHeight);
			}
			
			//Don't let the view be scrolled at all if the list fits the screen
			scrollTop = 0;
			// The scroll range ends where the content ends. When the list is shorter than the view
			// it is 0, so the list cannot scroll.
			scrollBottom = Math.max(finalViewBottom - this.getMeasuredHeight(), 0);
			
			// A scroll that was requested while layout was pending happens here, once positions
			// are known.
			scrollToOffer(offerToScrollTo);
			if (checkScrollPosition) {
				// If we've gone out of bounds, scroll back to boundary
				if (this.getScrollY() > scrollBottom) { scrollTo(0,scrollBottom); }
				else if (this.getScrollY() < scrollTop) { scrollTo(0,scrollTop); }
				checkScrollPosition = false;
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		this.setMeasuredDimension(w, h);
		//Don't recalculate the dimensions unless the size has really changed
		if (oldParentHeight != h || oldParentWidth != w) {
			this.calculateOfferDimention(w, h);
			// Set the pull to refresh treshold to be determined by half the view's height
			this.pullToRefreshTreshold = h / 2;
			
			if (w != oldParentWidth) {
				checkScrollPosition = true;
				remeasureChildren = true;
			}
			
			oldParentHeight = h;
			oldParentWidth = w;
		}
		
		if (progressShown) {
			if (progress != null) {
				int min = Math.min(w,h)/5;
				min = Math.min(min,this.progressMaxSize);
				measureChild(progress, MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY));
			}
		}
		else {
			if ((remeasureLoadMore || remeasureChildren) && loadMore != null && loadMore.getVisibility() == View.VISIBLE) {
				loadMore.arrowContainer.setMinimumHeight(h*2);
				measureChild(loadMore, widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));
			}
			// this is after a configuration change, and we want to resize the child views
			if (remeasureChildren && !offerViews.isEmpty()) {
				if (remeasureChildren) {
					remeasureChildren = false;
					int maxRewardWidth = 0;
					// The shared maximum is cleared first, so the first pass measures each reward
					// box at its own natural width.
					OfferwallRow.setRewardBoxMaxWidth(0);
					for (OfferwallRow offerView: offerViews) {
						//Reset the reward width so things can be remeasured and laid out again
						offerView.resetRewardBoxWidth();
						//Measure the offer to calculate the reward box width and max width to obtain
						measureChild(offerView, MeasureSpec.makeMeasureSpec(offerRowCalculatedWidth, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(offerItemCalculatedHeight, MeasureSpec.EXACTLY));
						int rewardWidth = offerView.getRewardBoxWidth();
						if (rewardWidth > maxRewardWidth) {
							maxRewardWidth = rewardWidth;
						}
					}
					OfferwallRow.setRewardBoxMaxWidth(maxRewardWidth);
					for (OfferwallRow offerView: offerViews) {
						//Measure all the offers again, because once the max reward width is set it can still change if the size of the rewawrd box is bigger than any possibility due to the measurements of the rest of the offers in the layout
						//Reset the reward width so things can be remeasured and laid out again
						offerView.resetRewardBoxWidth();
						//REmeasure the offer to calculate the layout with the added spacing
						measureChild(offerView, MeasureSpec.makeMeasureSpec(offerRowCalculatedWidth, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(offerItemCalculatedHeight, MeasureSpec.EXACTLY));
					}
				}
			}
		}
	}
	
	@Override
	public void release() {
		this.clearOffers();
		OfferwallRow.setGridlinePaint(null);
		super.release();
	}

	@Override
	public void removeLoadMore() {
		super.removeLoadMore();
	}
	
	@Override
	public void requestLayout() {
		if (!loadingOffers) {
			super.requestLayout();
		}
	}
	
	@Override
	public void reset() {
		this.scrollTo(0, 0);
		this.clearOffers();
	}

	@Override
	public void scrollToOffer(int index) {
		View v = null;
		OfferBasic offer = OfferManager.getInstance().get(index);
		// The child at the same index is tried first. If it is not the matching offer, all
		// children are searched. Matching uses reference identity with the OfferManager entry. An
		// offer with no row does nothing.
		if (this.getChildCount() > index) {
			View item = this.getChildAt(index);
			if (item instanceof OfferwallRow && ((OfferwallRow) item).getOffer() == offer) {
				v = item;
			}
		}
		if (v == null) {
			for (int i = 0; i < this.getChildCount(); i++) {
				View item = this.getChildAt(i);
				if (item instanceof OfferwallRow && ((OfferwallRow) item).getOffer() == offer) {
					v = item;
					break;
				}
			}
			if (v == null) {
				return;
			}
		}
		// Child positions are not valid until layout finishes, so the scroll is deferred to
		// onLayout.
		if (this.isLayoutRequested()) {
			offerToScrollTo = v;
		}
		else {
			scrollToOffer(v);
		}
	}

	@Override
	public void showInGrid(boolean value) {
		gridView = value;
	}

	@Override
	public void showProgress() {
		super.showProgress(true);
	}

}
