package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nativex.common.Log;
import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.custom.views.CustomProgressBar;
import com.nativex.monetization.custom.views.HorizontalScreenSwitcher;
import com.nativex.monetization.interfaces.ScreenSwitcher;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.ui.DeviceScreenSize;

/**
 * Contains offer UI for CTADialog and handles animations associated 
 * with swipes. Also allows for a progress bar to be shown on an empty 
 * screen.
 * @hide
 * 
 */
public class CTADialogBody extends RelativeLayout {

	/** IDs for Views within this layout */

	/** The ID of the HorizontalScreenSwitcher that is being used by this view. */
	public static final int ID_VIEW_FLIPPER = 1025;
	/**
	 * Id reserved for the award view.
	 */
	public static final int ID_AWARD = 1026;
	/** The ID of the ViewFlingerScroller that is being used as a scroller. */
	public static final int ID_SCROLLER = 1027;
	/**
	 * Id reserved for the award layout.
	 */
	public static final int ID_AWARD_LAYOUT = 1028;
	/** The ID of the custom progress bar that shows a loading animation. */
	public static final int ID_PROGRESS = 1029;

	/** The sizes for the progress bars. */

	public static final int SIZE_AWARD_PROGRESS = 20;
	/** The size (height and width) of the offer progress bar. */
	public static final int SIZE_OFFER_PROGRESS = 100;

	/** The screen that the progressbar is displaying on. */
	private int progressScreen = 0;

	/** Private views that need to be accessed in multiple methods */
	private HorizontalScreenSwitcher switcher;
	/**
	 * The scroller shows one item per switcher screen; its indexes must match the switcher's
	 * screen indexes.
	 */
	private ViewFlingerScroller scroller;
	private LinearLayout progressLayout;
	private CustomProgressBar progressBar;
	/**
	 * Themed background view sized to the switcher through layout rules.
	 */
	private View backgroundView;

	/**
	 * Initializes the values for the dialog.
	 */
	public CTADialogBody(Context context) {
		super(context);
		// Create the views (nothing is done to them though)
		init(context);
		// init must run first because createViews adds backgroundView, which init creates.
		createViews(context);

		// Set up the views.
		setViewAttributes();
		setViewLayouts();
	}

	/**
	 * Creates the layout holding the progress bar.
	 */
	private void createProgress() {
		// The progress layout is created once and reused; startProgress inserts it as a switcher
		// screen.
		progressLayout = new LinearLayout(getContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		progressLayout.setLayoutParams(params);
		// Padding and the 100 px bar size are raw pixels, not density scaled.
		progressLayout.setPadding(0, 25, 0, 25);
		progressLayout.setGravity(Gravity.CENTER);

		progressBar = new CustomProgressBar(getContext());
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				SIZE_OFFER_PROGRESS, SIZE_OFFER_PROGRESS);
		progressBar.setLayoutParams(progressParams);

		progressBar.setId(ID_PROGRESS);

		progressLayout.addView(progressBar);
	}
	
	/**
	 * Creates the views and gives them ids.
	 */
	private void createViews(Context context) {
		
		// Create a new switcher and scroller.
		switcher = new HorizontalScreenSwitcher(context);
		scroller = new ViewFlingerScroller(context);
		
		// Assign the ids to the views.
		switcher.setId(ID_VIEW_FLIPPER);
		scroller.setId(ID_SCROLLER);

		// Add the views to this RelativeLayout
		addView(backgroundView);
		addView(switcher);
		addView(scroller);

		// Create a progress bar that is in a Linear Layout.
		createProgress();
	}

	/**
	 * Initializes the themed background view that spans the switcher.
	 */
	private void init(Context context) {
		backgroundView = new View(getContext());
		ThemeManager.setViewBackground(backgroundView, ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_BACKGROUND);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// These rules point at ID_VIEW_FLIPPER, so the switcher must keep that id for the
		// background to line up with it.
		params.addRule(RelativeLayout.ALIGN_TOP, ID_VIEW_FLIPPER);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, ID_VIEW_FLIPPER);
		backgroundView.setLayoutParams(params);
		
	}
	
	/**
	 * Sets a 300 ms FadeInAnimation on the input view.
	 * @param inputView The view that gets the animation.
	 * @return The animation, or null if it could not be set.
	 */
	private Animation setFadeInAnimation(ViewGroup inputView) {
		Animation anim = null;
		try {
			// Fades from fully transparent to fully opaque over 300 ms.
			anim = new AlphaAnimation(0, 1);
			anim.setDuration(300);
			inputView.setAnimation(anim);
		} catch (Exception e) {
			Log.e("CTADialogBody: Unexpected exception caught in setAnimation()");
			e.printStackTrace();
			// Returns null on failure, so callers must check before starting the animation.
			anim = null;
		}
		return anim;
	}

	/**
	 * Sets the on screen changed listener, so that when the screen changes 
	 * the selected scroller item follows.
	 */
	private void setViewAttributes() {
		// By default, set the first scrolled item as the default.
		scroller.setSelected(0);
		
		// Set the onScreenChangedListener, if the main screen we are on changes,
		// change the selected item
		switcher.setOnScreenChangedListener(new ScreenSwitcher.OnScreenChangedListener() {
			
			@Override
			public void onScreenChanged(int index) {
				scroller.setSelected(index);
			}
		});
	}

	/**
	 * Sets the layouts for its sub views.
	 */
	private void setViewLayouts() {
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		switcher.setLayoutParams(params);
		// The minimum height is 50 px on small screens and 150 px on all others.
		switcher.setMinimumHeight(DeviceScreenSize.getDeviceScreenSize() == DeviceScreenSize.SCREEN_SIZE.SMALL ? 50 : 150);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The BELOW rule depends on the switcher keeping ID_VIEW_FLIPPER.
		params.addRule(RelativeLayout.BELOW, ID_VIEW_FLIPPER);
		params.setMargins(10, 10, 10, 0);
		// The scroller sits centered below the switcher.
		scroller.setLayoutParams(params);
	}

	/**
	 * Starts the progress display of the dialog.
	 */
	private void startProgress() {
		// A current index of -1 (no screen shown) is clamped to 0, so the progress screen is
		// inserted at the front.
		try {
			// Get the currently displayed screen.
			progressScreen = switcher.getCurrentScreenIndex();
			// Just in case we are on a neutral screen here...
			if(progressScreen < 0)
				progressScreen = 0;
			
			// Place the screen at this index.
			switcher.addScreen(progressLayout, progressScreen);
			
			// Start the progress animation and disable any scrolling that may occur
			progressBar.startAnimation();
			// Scrolling is disabled so the user cannot swipe away from the progress screen.
			switcher.disableScrolling(true);
			
			// Hide the scroller (INVISIBLE, not GONE) while the progress bar is shown.
			scroller.setVisibility(INVISIBLE);
			
		} catch (Exception e) {
			Log.e("CTADialogBody: Unexpected exception caught in startProgress().");
			e.printStackTrace();
		}
	}

	/**
	 * Stops the progress animation, not so much stops as removes. The assumption
	 * here is that the previous screen was stored and kept in progressScreen.
	 */
	private void stopProgress() {
		// Removes the screen at the index stored by startProgress; if offers were added or removed
		// while progress was shown, that index may no longer point at the progress screen.
		try {
			// This method removes the screen that the progress bar was shown from.
			switcher.removeScreen(progressScreen);
			
			// Remove the no scrolling action from the switcher
			switcher.disableScrolling(false);
			
			// Show the scroller again.
			scroller.setVisibility(VISIBLE);
			
			// Set the currently displayed in the scroller.
			if(switcher.getCurrentScreenIndex() >= 0)
				scroller.setSelected(switcher.getCurrentScreenIndex());

			// Set a fade in animation
			Animation anim = setFadeInAnimation(scroller);
			if(anim != null)
				anim.start();
		} catch (Exception e) {
			Log.e("CTADialogBody: Unexpected exception caught in stopProgress().");
			e.printStackTrace();
		}
	}

	/**
	 * Adds an offer view as a new screen of the switcher.
	 */
	public void addOffer(View layout) {
		
		// Wrap this method in a try catch to prevent any catastrophic events.
		try {
			// Make sure that the switcher is not null (though is shouldn't be)
			if(switcher != null) {
				// Add this as a screen.
				switcher.addScreen(layout);
				// Also create a new scroller item.
				scroller.addItem();

				// If this is the first screen, select it in the scroller.
				if(switcher.getChildCount() == 1) {
					// Only the first added offer updates the selection; later additions leave the
					// current selection unchanged.
					scroller.setSelected(0);
				}
			}
		} catch (Exception e) {
			Log.e("CTADialogBody: Unexpected exception caught in addOffer()");
			e.printStackTrace();
		}
	}

	/**
	 * Clears all data held by this dialog, and prepares it for removal.
	 */
	public void release() {
		// Clean cached view if it still exists
		if (switcher != null)
		{
			//clear the background
			switcher.setBackgroundDrawable(null);
			
			// Make sure no more onScreenChanged events occur.
			switcher.setOnScreenChangedListener(null);
			
			//clear the offers
			for (int i = 0; i < switcher.getChildCount(); i++)
			{
				// Each offer layout is released before removeAllViews drops the references to it.
				View view = switcher.getChildAt(i);
				if (view instanceof OfferLayout)
				{
					((OfferLayout)view).release();
				}
			}
			switcher.removeAllViews();
			scroller.removeAllViews();
			// Once switcher is null, addOffer does nothing, and the other methods that use
			// switcher throw and log the error.
			switcher = null;
		}
		this.removeAllViews();
	}

	/**
	 * Removes an offer that is currently being displayed.
	 */
	public void removeOffer(CTAOffer offer) {
		try {
			// Only the first screen holding this exact instance is removed; the scroller item is
			// removed first so both indexes still match.
			for(int i=0;i<switcher.getChildCount();i++) {
				View layout = switcher.getScreenAt(i);
				
				if(layout instanceof OfferLayout) {
					if(((OfferLayout)layout).getCTAOffer() == offer) {
						scroller.removeItem(i);
						switcher.removeScreen(i);
						// Selection is only updated when a screen remains visible, since the index
						// is -1 when the switcher is empty.
						if(switcher.getCurrentScreenIndex() > -1)
							scroller.setSelected(switcher.getCurrentScreenIndex());
						return;
					}
				}
			}
		} catch (Exception e) {
			Log.e("CTADialogBody: Unexpected exception caught in removeOffer().");
			e.printStackTrace();
		}
	}

	/**
	 * Sets the selected item of the scroller to the input index.
	 */
	public void setSelected(int index) {
		// Wrapped in a try catch to prevent any algorithmic errors.
		try {
			scroller.setSelected(index);
		} catch (Exception e) {
			Log.e("CTADialogBody: Unexpected exception caught in setSelected()");
			e.printStackTrace();
		}
	}

	/**
	 * Shows or hides the progress bar.
	 */
	public void showProgress(boolean showProgress) {
		showProgress(showProgress, null);
	}

	/**
	 * Shows or hides the progress bar on the UI thread, setting the click listener of the progress layout.
	 */
	public void showProgress(final boolean showProgress, final OnClickListener listener) {
		//wrapped in a try catch to prevent any algorithmic errors.
		try {
			// Posting defers the work to the UI thread, so the progress state changes after this
			// call returns. Exceptions raised inside run are caught there by startProgress or
			// stopProgress, not by this try.
			post(new Runnable() {
				@Override
				public void run() {
					// The listener is replaced on every call, so hiding progress also clears it.
					progressLayout.setOnClickListener(listener);
					if (showProgress) {
						startProgress();
					} else {
						stopProgress();
					}
				}
			});
		} catch (Exception e) {
			Log.e("CTADialogBody: Unexpected exception caught in showProgress()");
			e.printStackTrace();
		}
	}
}
