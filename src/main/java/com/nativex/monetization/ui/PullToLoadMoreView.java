/*
 * Implements a vertically scrolling container with a pull-past-the-end gesture.
 * onInterceptTouchEvent claims a drag once the finger moves beyond the touch slop. onTouchEvent
 * then scrolls by finger deltas, clamps at scrollTop, and lets the user pull past scrollBottom
 * while a load-more footer is visible. On release it either starts a Scroller fling, which
 * computeScroll advances and bounds, or snaps back and, when the overshoot passed the threshold,
 * invokes the load-more listener. The nested LoadMoreView mirrors each pull state through its
 * label, spinner and rotating arrow, and showProgress swaps all content for a progress bar and
 * blocks touch input.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.nativex.monetization.custom.views.CustomProgressBar;
import com.nativex.monetization.enums.StringResources;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.StringsManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

import java.lang.reflect.Field;

public abstract class PullToLoadMoreView extends ViewGroup {
    protected LoadMoreView loadMore;

    protected View.OnClickListener loadMoreListener;
	/**
	 * True while a drag owns the gesture; onInterceptTouchEvent sets it and both touch handlers
	 * clear it on up, cancel or while progress is shown.
	 */
	protected boolean scrolling = false;
	/**
	 * Set only when onTouchEvent starts a fling; computeScroll uses it to stop at the bounds and
	 * spring back, and scrollSmoothTo clears it so that programmatic scrolls are not bounced.
	 */
	private boolean flinging = false;

	/**
	 * Scroll bounds in pixels; this class reads them for clamping, flinging and the pull test but
	 * never assigns them.
	 */
	protected int scrollTop = 0;
	protected int scrollBottom = 0;
	/**
	 * Raised whenever the child set or the footer contents change; nothing in this class reads or
	 * clears these flags.
	 */
	protected boolean remeasureChildren = true;
	protected boolean remeasureLoadMore = true;
	protected boolean checkScrollPosition = false;

    private String releaseMessage, pullMessage, loadingMessage;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private Scroller scroller;
	private int flingMinimumVelocity;
	private int flingMaximumVelocity;
	protected CustomProgressBar progress;
	protected boolean progressShown = false;

    /**
     * Fixed view ids given to the footer's inner views.
     */
    public static final int ID_LOAD_MORE_ARROW = 231;
    public static final int ID_LOAD_MORE_VISIBLE_PART = 433;
    public static final int ID_LOAD_MORE_TEXT = 324;
    public static final int ID_LOAD_MORE = 2142;
    public static final int ID_LOAD_MORE_PROGRESS = 1122;
    public static final int PROGRESS_MAX_SIZE = 150;


    /**
     * Pixels of overshoot past scrollBottom required before a release triggers loading; compared
     * directly with the scrollY difference.
     */
    protected int pullToRefreshTreshold = 200;


    public PullToLoadMoreView(Context context) {
		super(context);
		// Messages come from StringsManager at construction; setMessages replaces them later, but
		// the footer label only changes on its next state update.
		this.releaseMessage = StringsManager.getString(StringResources.OFFERWALL_PULLTOLOADMORE_RELEASE_MESSAGE);
        this.pullMessage = StringsManager.getString(StringResources.OFFERWALL_PULLTOLOADMORE_PULL_MESSAGE);
        this.loadingMessage = StringsManager.getString(StringResources.OFFERWALL_PULLTOLOADMORE_LOADING);
		init();
	}

	public PullToLoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.releaseMessage = StringsManager.getString(StringResources.OFFERWALL_PULLTOLOADMORE_RELEASE_MESSAGE);
        this.pullMessage = StringsManager.getString(StringResources.OFFERWALL_PULLTOLOADMORE_PULL_MESSAGE);
        this.loadingMessage = StringsManager.getString(StringResources.OFFERWALL_PULLTOLOADMORE_LOADING);
		init();
	}

	public PullToLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.releaseMessage = StringsManager.getString(StringResources.OFFERWALL_PULLTOLOADMORE_RELEASE_MESSAGE);
        this.pullMessage = StringsManager.getString(StringResources.OFFERWALL_PULLTOLOADMORE_PULL_MESSAGE);
        this.loadingMessage = StringsManager.getString(StringResources.OFFERWALL_PULLTOLOADMORE_LOADING);
		init();
	}

	protected enum PullToRefreshState{
		TOP_RELEASE_TO_REFRESH,
		TOP_PULLED, 
		BOTTOM_RELEASE_TO_REFRESH,
		BOTTOM_PULLED, 
		NOT_PULLED
	}

	/**
	 * Classifies the current overshoot past scrollBottom. With scrollBottom 1000 and threshold
	 * 200, scrollY 1250 overshoots by 250 and gives BOTTOM_RELEASE_TO_REFRESH, scrollY 1150 gives
	 * BOTTOM_PULLED, and scrollY 1000 or less gives NOT_PULLED.
	 */
	private PullToRefreshState checkPullToRefresh(){
		PullToRefreshState ret = PullToRefreshState.NOT_PULLED;
        // Without a visible footer no pull is reported, so releases fall into the default reset
        // branch.
        if (loadMore != null && loadMore.getVisibility() != View.GONE) {
            if (scrollBottom < getScrollY()) {
                if (getScrollY() - scrollBottom > pullToRefreshTreshold)
                    ret = PullToRefreshState.BOTTOM_RELEASE_TO_REFRESH;
                else
                    ret = PullToRefreshState.BOTTOM_PULLED;
            }
        }
		return ret;
	}

	@Override
	public void computeScroll() {
		// Scroller drives both flings and smooth scrolls; each frame applies its current position
		// and posts another invalidate until it finishes.
		if (scroller.computeScrollOffset()) {
			int oldY = getScrollY();
			int y = scroller.getCurrY();

			if (getChildCount() > 0) {
				// A fling started in onTouchEvent is cut off the moment it leaves the bounds,
				// because fling() itself imposes no limits.
				if(flinging && (y < scrollTop || y > scrollBottom)) {
					scroller.abortAnimation();
				}
				scrollTo(0, y);
			}

			// The listener is called only when the position actually moved, with 0 as the old x.
			if (oldY != getScrollY()) {
				onScrollChanged(getScrollX(), getScrollY(), 0, oldY);
			}

			postInvalidate();
		} else {
			// After an aborted fling the view may sit outside the bounds, so it springs back over
			// 250 ms; scrollSmoothTo resets flinging, which stops this from repeating.
			if(flinging) {
				if(getScrollY() < scrollTop) {
					scrollSmoothTo(scrollTop, 250, false);
				}
				else if(getScrollY() > scrollBottom) {
					scrollSmoothTo(scrollBottom, 250, false);
				}
			}
			flinging = false;
		}
	}

	@Override
	protected int computeVerticalScrollRange() {
		// Range covers the scrollable distance plus one viewport; for bounds 0 and 1000 with
		// height 800 it is 1800, so the scrollbar thumb reflects the scrollable extent.
		return scrollBottom - scrollTop + getHeight();
	}
	
	public void fling(int velocityY) {
		fling(velocityY, true);
	}
	
	/**
	 * Y limits are unbounded on purpose; computeScroll enforces scrollTop and scrollBottom for
	 * user flings. The flag only controls whether the scrollbars are woken for the fling duration.
	 */
	public void fling(int velocityY, boolean listView)
	{
		if (getChildCount() > 0) {
	        scroller.abortAnimation();
			scroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
	        if (listView) {
	        	awakenScrollBars(scroller.getDuration());
	        }
	        postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Decision order: an ongoing drag keeps every move; a shown progress bar never intercepts;
		// otherwise the result equals scrolling after the switch.
		boolean intercept = true;
		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE) && (scrolling)) {
			intercept = true;
		} else {
			if(progressShown) {
				scrolling = false;
				intercept = false;
			} else {
				final float y = ev.getY();

				switch (action) {
					case MotionEvent.ACTION_MOVE:
						// Distance is measured from the DOWN position, since lastTouchY is not
						// updated here, so the first handled move in onTouchEvent includes the
						// slop distance.
						final int yDiff = (int) Math.abs(y - lastTouchY);
						if (yDiff > touchSlop) {
							scrolling = true;
						}
						break;

					case MotionEvent.ACTION_DOWN:

						lastTouchY = y;
						// A touch that lands while the Scroller is still running is taken at once,
						// letting it stop the fling; a touch on a settled view goes to the
						// children.
						intercept = scroller.isFinished() ? false : true;
						scrolling = intercept;
						break;

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						scrolling = false;
						break;
				}
				intercept = scrolling;
			}
		}
		return intercept;
	}

	/**
	 * Invokes the listener with the footer as the clicked view; after removeLoadMore the listener
	 * is null and this does nothing.
	 */
	public void onPullToRefreshBottom(){
		if(loadMoreListener != null)
			loadMoreListener.onClick(loadMore);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean processed = true;

		// While progress is shown, touches stop any animation and are consumed without scrolling.
		if(progressShown) {
			if(!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			scrolling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
			processed = false;
		} else {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(ev);

			final int action = ev.getAction();
			final float y = ev.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				flinging = false;
				awakenScrollBars();
				lastTouchY = y;
				break;
	
			case MotionEvent.ACTION_UP: {
				final PullToRefreshState pullToRefreshState = checkPullToRefresh();

				// Velocity in pixels per second, capped at the platform maximum; a positive value
				// means the finger moved down.
				velocityTracker.computeCurrentVelocity(1000, flingMaximumVelocity);
				int initialVelocity = (int) velocityTracker.getYVelocity();
				// Fling only when no pull is in progress, the speed beats the minimum, and the
				// position is strictly inside the bounds; a fast release exactly at a bound does
				// nothing, while a slow release goes to scrollAfterPullToRefresh.
				if ((pullToRefreshState == PullToRefreshState.NOT_PULLED) && (Math.abs(initialVelocity) > flingMinimumVelocity) && (getChildCount() > 0)) {
					if((getScrollY() > scrollTop) && (getScrollY() < scrollBottom)) {
						flinging = true;
						// Negated because a downward finger motion must decrease scrollY.
						fling(-initialVelocity);
					}
				} else {
					scrollAfterPullToRefresh(pullToRefreshState);
				}

				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			}
				
			case MotionEvent.ACTION_MOVE: {
				// Positive when the finger moves up, which scrolls the content toward
				// scrollBottom.
				int deltaY = (int) (lastTouchY - y);
				lastTouchY = y;

				// Example: scrollTop 0, scrollY 10, deltaY -15 would reach -5, so the view is
				// pinned at 0 instead.
				if(deltaY < 0 && getScrollY() + deltaY <= scrollTop) {
					scrollTo(0, scrollTop);
                }
                else if((loadMore == null || loadMore.getVisibility() == View.GONE) && getScrollY() + deltaY >= scrollBottom) {
					scrollTo(0, scrollBottom);
				}else {
					scrollBy(0, deltaY);
					// State is re-evaluated on every move so the footer switches between pull and
					// release text as the overshoot crosses the threshold.
					final PullToRefreshState pullToRefreshState = checkPullToRefresh();
					movePullToRefresh(pullToRefreshState);
				}
				break;
			}
			}
		}
		return processed;
	}

	private void scrollAfterPullToRefresh(final PullToRefreshState pullToRefreshState){
		switch (pullToRefreshState) {
            case BOTTOM_RELEASE_TO_REFRESH:
                // Footer enters loading before the listener runs, then the case falls through to
                // the snap-back; the pullNotEnought call there has no effect because refreshing is
                // already set.
                if (loadMore != null)
                    loadMore.refreshing();
                onPullToRefreshBottom();
            case BOTTOM_PULLED:
                // Pulled views always return to scrollBottom over 500 ms, whether or not loading
                // was triggered.
                scrollSmoothTo(scrollBottom, 500, false);
                if(loadMore != null)
                    loadMore.pullNotEnought();
                break;
			default:
				if(loadMore != null)
					loadMore.reset(); 
				break;
			}
	}

	/**
	 * Called per move event; the footer and arrow methods are idempotent, so repeated calls in the
	 * same state do not restart the arrow animation.
	 */
	private void movePullToRefresh(PullToRefreshState pullToRefreshState){
		switch(pullToRefreshState){
            case BOTTOM_RELEASE_TO_REFRESH:
                if(loadMore != null)
                    loadMore.pulledBelowTreshold();
                break;
			default:
                if(loadMore != null)
                    loadMore.pullNotEnought();
                break;
			}
	}

	/**
	 * Used for both programmatic scrolls and the post-fling bounce; aborting first discards any
	 * running fling and clearing flinging keeps computeScroll from bouncing again.
	 */
	public void scrollSmoothTo(int y, int duration, boolean listView) {
		flinging = false;
		scroller.abortAnimation();
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), duration);
		if (listView) {
			awakenScrollBars();
		}
		postInvalidate();
	}

	/**
	 * No-op when the state already matches. Showing hides every child, resets the scroll to 0 and
	 * appends a single reused progress bar; hiding removes it and makes every remaining child
	 * visible, whatever visibility it had before.
	 */
	public void showProgress(boolean show) {
		if(progressShown != show) {
			if(show) {
				for(int i = 0; i < getChildCount(); i++) {
					getChildAt(i).setVisibility(View.GONE);
				}
				if(progress == null)
					progress = new CustomProgressBar(getContext());
				if(!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				scrollTo(0, 0);
				progress.setVisibility(View.VISIBLE);
				addView(progress);
			} else {
				if(progress != null) {
					progress.setVisibility(View.GONE);
					removeView(progress);
				}
				for(int i = 0; i < getChildCount(); i++) {
					getChildAt(i).setVisibility(View.VISIBLE);
				}
			}
			remeasureChildren = true;
			requestLayout();
			invalidate();
			progressShown = show;
		}
	}

    /**
     * Derived from PROGRESS_MAX_SIZE through DensityManager.getDIP; not read in this class.
     */
    protected int progressMaxSize;

	private void init() {
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// Slop and fling velocities come from ViewConfiguration and are scaled for the device
		// density.
		touchSlop = configuration.getScaledTouchSlop();
		flingMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		flingMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		scroller = new Scroller(getContext());
		setVerticalScrollBarEnabled(true);
        this.progressMaxSize = DensityManager.getDIP(getContext(), PROGRESS_MAX_SIZE);
		try {
			// Reads the platform's ScrollView styleable through reflection to initialise the
			// scrollbars; any failure is swallowed, leaving the default scrollbar setup.
			Class<?> cls = Class.forName("com.android.internal.R$styleable");
			Field field = cls.getField("ScrollView");
			field.setAccessible(true);
			int[] valueID =  (int[])field.get(null);
		    TypedArray arr = getContext().getTheme().obtainStyledAttributes(valueID);
		    initializeScrollbars(arr);
		    arr.recycle();
		} catch (Exception e) {}
	}

    /**
     * Frees the footer's drawables and children and drops the reference, so a later addLoadMore
     * builds a new footer.
     */
    public void release(){
        if(this.loadMore != null){
            this.loadMore.release();
            this.loadMore = null;
        }
    }

	public void addLoadMore(OnClickListener listener){
		this.loadMoreListener = listener;
        // LoadMoreView is created once and reused. Removal hides it and detaches it, so re-adding
        // resets it and attaches it again instead of building a new one; the progress indicator
        // only hides it, and then it is still attached.
        if (this.loadMore == null) {
			this.remeasureChildren = true;
            this.loadMore = new LoadMoreView(getContext());
            addView(this.loadMore);
            this.loadMore.reset();
        } else if (this.loadMore.getVisibility() == View.GONE) {
			this.remeasureChildren = true;
            this.loadMore.reset();
            this.loadMore.setVisibility(View.VISIBLE);
            if (this.loadMore.getParent() == null)
                addView(this.loadMore);
        }
	}

	/**
	 * Detaches and hides the footer but keeps the instance, and drops the listener so no further
	 * loads are triggered.
	 */
	public void removeLoadMore(){
        if (this.loadMore != null) {
			this.remeasureChildren = true;
            removeView(this.loadMore);
			this.loadMoreListener = null;
            this.loadMore.setVisibility(View.GONE);
        }
	}

    /**
     * Returns the footer to the pull state, clearing refreshing and hiding its spinner; needed
     * after a load finishes because pull updates are ignored while refreshing.
     */
    public void resetLoadMode(){
        if(loadMore != null)
            loadMore.reset();
    }

    public void setMessages(String pullMessage, String releaseMessage, String loadingMessage){
        this.pullMessage = pullMessage;
        this.releaseMessage = releaseMessage;
        this.loadingMessage = loadingMessage;
    }

	/**
	 * Footer stacked vertically: a visible row holding spinner and label, then an area beneath it
	 * holding the arrow, which is revealed as the user pulls.
	 */
	protected class LoadMoreView extends LinearLayout {

		VisiblePart visiblePart;
		ArrowView arrow;
		LinearLayout arrowContainer;
		/**
		 * Set by refreshing() and cleared only by reset(); while true, pull-state updates leave
		 * the label and arrow alone.
		 */
		boolean refreshing = false;

		public LoadMoreView(Context context) {
			super(context);
			init();
		}

		public LoadMoreView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}
		
		private void init(){

            // Base configuration
            int minimumHeight = 0;
            setOrientation(VERTICAL);
            visiblePart = new VisiblePart(getContext());
            arrow = new ArrowView(getContext());
            arrow.setId(ID_LOAD_MORE_ARROW);
            visiblePart.setId(ID_LOAD_MORE_VISIBLE_PART);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Minimum row height is 38 on normal screens and 48 on small and all other sizes,
            // before density conversion.
            if(DeviceScreenSize.getDeviceScreenSize() != DeviceScreenSize.SCREEN_SIZE.SMALL) {
                if(DeviceScreenSize.getDeviceScreenSize() == DeviceScreenSize.SCREEN_SIZE.NORMAL) {
                    minimumHeight = 38;
                }
                else {
                    minimumHeight = 48;
                }
            } else {
                minimumHeight = 48;
            }

            // Configure visible part
            ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_VISIBLE_BACKGROUND);
            minimumHeight = DensityManager.getDIP(getContext(), minimumHeight);
            LayoutParams visiblePartLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            visiblePart.setLayoutParams(visiblePartLayoutParams);
            visiblePart.setMinimumHeight(minimumHeight);

            // Configure arrow indicator
            int dimension = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.min(75, pullToRefreshTreshold), getContext().getResources()
                    .getDisplayMetrics());
            LayoutParams arrowLayoutParams = new LayoutParams(dimension, dimension);
            arrow.setLayoutParams(arrowLayoutParams);
            arrowContainer = new LinearLayout(getContext());
            arrowContainer.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            arrowContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            ThemeManager.setViewBackground(arrowContainer, ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_BELOW_BACKGROUND);
            arrowContainer.addView(arrow);

            // Add all elements
            addView(visiblePart);
            addView(arrowContainer);

            // Each footer state change raises the outer view's remeasureLoadMore flag.
            PullToLoadMoreView.this.remeasureLoadMore = true;
		}

		public void reset(){
            PullToLoadMoreView.this.remeasureLoadMore = true;
			this.refreshing = false;
			// Label text follows the outer view's current messages, so messages set through
			// setMessages take effect here.
			this.visiblePart.loadMoreLabel.setText(PullToLoadMoreView.this.pullMessage);
			this.visiblePart.progress.setVisibility(View.GONE);
			this.arrow.pullState();
		}
		
		public void pulledBelowTreshold(){
			if(!refreshing){
                PullToLoadMoreView.this.remeasureLoadMore = true;
				this.visiblePart.loadMoreLabel.setText(PullToLoadMoreView.this.releaseMessage);
				this.arrow.releaseState();
			}
		}
		
		public void pullNotEnought(){
			if(!refreshing) {
                PullToLoadMoreView.this.remeasureLoadMore = true;
				this.visiblePart.loadMoreLabel.setText(PullToLoadMoreView.this.pullMessage);
				this.arrow.pullState();
			}
		}

		public void refreshing(){
			if(!refreshing) {
                PullToLoadMoreView.this.remeasureLoadMore = true;
				this.visiblePart.loadMoreLabel.setText(PullToLoadMoreView.this.loadingMessage);
				this.visiblePart.progress.setVisibility(View.VISIBLE);
				this.arrow.releaseState();
				this.refreshing = true;
			}
		}

        public void release(){
            this.arrow.release();
            removeAllViews();
        }

		/**
		 * Horizontal row with a 20 dp spinner, 8 dp right margin, before a single-line centred
		 * label; the spinner starts hidden and is shown only while refreshing.
		 */
		protected class VisiblePart extends LinearLayout{
			TextView loadMoreLabel;
			CustomProgressBar progress;
	
			public VisiblePart(Context context) {
				super(context);
				init();
			}
	
			public VisiblePart(Context context, AttributeSet attrs) {
				super(context, attrs);
				init();
			}
	
	
			private void init(){
				setOrientation(HORIZONTAL);
				setGravity(Gravity.CENTER);
				setWillNotDraw(false);
				loadMoreLabel = new TextView(getContext());
				loadMoreLabel.setId(ID_LOAD_MORE_TEXT);
				loadMoreLabel.setGravity(Gravity.CENTER);
				progress = new CustomProgressBar(getContext());
				progress.setId(ID_LOAD_MORE_PROGRESS);
				int progressSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources()
		                .getDisplayMetrics());
				int progressMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources()
		                .getDisplayMetrics());
				LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				labelParams.setMargins(0, 0, 0, 0);
				loadMoreLabel.setLayoutParams(labelParams);
				loadMoreLabel.setText(PullToLoadMoreView.this.pullMessage);
				loadMoreLabel.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_TEXT_COLOR));
				loadMoreLabel.setLines(1);
				LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(progressSize, progressSize);
				progressLayoutParams.setMargins(0, 0, progressMargin, 0);
				progress.setLayoutParams(progressLayoutParams);
				progress.setVisibility(View.GONE);
	
				addView(this.progress);
				addView(this.loadMoreLabel);
			}
		}
	
		/**
		 * Arrow image drawn as the view's background; its orientation is changed only through the
		 * pull and release transitions.
		 */
		protected class ArrowView extends View{
			/**
			 * Size cache keyed by the last measure specs; setBackgroundDrawable zeroes the size
			 * but not the specs.
			 */
			private int calculatedHeight = 0, calculatedWidth = 0, oldMeasureSpecWidth = 0, oldMeasureSpecHeight = 0;
			boolean pullState = true;
	
			public ArrowView(Context context) {
				super(context);
				init();
			}
	
			public ArrowView(Context context, AttributeSet attrs, int defStyle) {
				super(context, attrs, defStyle);
				init();
			}
	
	
			public ArrowView(Context context, AttributeSet attrs) {
				super(context, attrs);
				init();
			}
	
			private void init(){
	            setBackgroundDrawable(ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_ARROW_BACKGROUND));
				setWillNotDraw(false);
			}
	
			@SuppressWarnings("deprecation")
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// New specs recompute the size from the arrow drawable: bitmap pixel size for a
				// BitmapDrawable, otherwise its minimum size.
				if(oldMeasureSpecHeight != heightMeasureSpec || oldMeasureSpecWidth != widthMeasureSpec) {
					oldMeasureSpecHeight = heightMeasureSpec;
					oldMeasureSpecWidth = widthMeasureSpec;
					calculatedHeight = 0;
					calculatedWidth = 0;
					Drawable arrowDrawable = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_ARROW_BACKGROUND);
					if(arrowDrawable != null) {
						if(arrowDrawable instanceof BitmapDrawable) {
							Bitmap b = ((BitmapDrawable)arrowDrawable).getBitmap();
							calculatedHeight = b.getHeight();
							calculatedWidth = b.getWidth();
						} else {
							calculatedWidth = arrowDrawable.getMinimumWidth();
							calculatedHeight = arrowDrawable.getMinimumHeight();
						}
					}
				}
				// With no usable drawable size the default measurement is used and cached. After
				// setBackgroundDrawable under unchanged specs the recompute is skipped, so this
				// fallback supplies the size.
				if((calculatedHeight > 0) && (calculatedWidth > 0))
					setMeasuredDimension(calculatedWidth, calculatedHeight);
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					calculatedHeight = getMeasuredHeight();
					calculatedWidth = getMeasuredWidth();
				}
			}
	
			private void startTransitionAnimation(int fromDegrees, int toDegrees){
				clearAnimation();
				// Rotation pivots at the horizontal centre and 43.75% of the height, lasts 250 ms,
				// and keeps its end angle because of fillAfter.
				RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.4375f);
				anim.setRepeatCount(0);
				anim.setDuration(250);
				anim.setFillAfter(true);
				setAnimation(anim);
				anim.start();
			}
			
			/**
			 * Both state methods act only on an actual transition, tracked by pullState, so 180 to
			 * 0 and 0 to 180 rotations never repeat on consecutive move events.
			 */
			public void pullState(){
				if(!this.pullState){
					this.startTransitionAnimation(180, 0);
					this.pullState = true;
				}
			}
	
			public void releaseState(){
				if(this.pullState){
					this.startTransitionAnimation(0, 180);
					this.pullState = false;
				}
			}

			public void release(){
				setBackgroundDrawable(null);
			}
	
			@SuppressWarnings("deprecation")
			@Override
			public void setBackgroundDrawable(Drawable background) {
				this.calculatedHeight = 0;
				this.calculatedWidth = 0;
				super.setBackgroundDrawable(background);
			}

		}
	
	}

}
