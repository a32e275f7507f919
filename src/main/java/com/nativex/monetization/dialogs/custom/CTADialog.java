package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.nativex.common.Log;
import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

import java.util.List;

/**
 * Specialized Base Dialog that is used by CTA.
 * 
 * Contains two sections, title and body.  The title contains 
 * the title text and close button, the body contains all 
 * of the offers and scrolling.
 * 
 * After creating a CTADialog instance, the options can be 
 * modified with the following:
 * 
 * <ul>
 * 	<li> setCancelable </li>
 * 	<li> setDialogBackground </li>
 * 	<li> setOnCloseListener </li>
 * 	<li> setOnOfferClickedListener </li>
 * 	<li> setRedeemedBalance </li>
 * 	<li> startProgress </li>
 * 	<li> stopProgress </li>
 * </ul>
 * 
 * @hide
 *
 */
public class CTADialog extends BaseDialog {
	
	/**
	 * An interface that is used as an OnOfferClicked callback.
	 */
	public interface OnOfferClickedListener {
		public void onClick(CTAOffer Offer);
	}
	
	/** The ID used by the body of the dialog. */
	public static final int ID_BODY = 123423;
	/** The ID used by the title of the dialog. */
	public static final int ID_TITLE = 123434;
	
	
	// The body that holds the offers
	private CTADialogBody body;
	
	// The title that is at the top of the dialog
	private CTADialogTitle title;
	
	// A reference to the close listener.
	private View.OnClickListener onCloseListener;
	
	// The listener to recognize when an offer layout is clicked
	private OnOfferClickedListener onOfferClicked;
	
	/**
	 * Creates a simple CTADialog with a title and a body.
	 * 
	 * The CTADialog class will call MonetizationSharedDataManager.checkTheme() to load the theme.
	 * If anything fails while building the dialog, it is dismissed.
	 * 
	 * @param context This is the context for this dialog.
	 */
	public CTADialog(Context context) {
		// BaseDialog must be constructed before any view can be added, so every setup step below
		// runs after it.
		super(context);
		// Any failure in the four steps below leaves the dialog dismissed rather than half built;
		// fields set before the failure keep their values.
		try {
			// init runs first so checkTheme has loaded the theme before any ThemeManager lookup in
			// this method or in the views created after it.
			init();
			
			createLayout(context);
			
			// setLayouts dereferences body and title, so it must run after createLayout has
			// created them.
			setLayouts();
			
			setupViews();
		} catch (Exception e) {
			Log.d("CTADialog: Caught unexpected exception while creating CTA Dialog.");
			e.printStackTrace();
			dismiss();
		}
	}
	
	/**
	 * Helper method that sets up the layout.
	 */
	private void createLayout(Context context) {
		// Create and set the IDs for the body and the title.
		body = new CTADialogBody(context);
		// Both ids are assigned before the views are added, so lookups by ID_BODY or ID_TITLE work
		// as soon as the views are attached.
		title = new CTADialogTitle(context);
		
		body.setId(ID_BODY);
		title.setId(ID_TITLE);
		
		// Add the views to the dialog.
		addView(title);
		// Order of addView sets the visual order: the title is placed above the body.
		addView(body);
	}
	
	/**
	 * Does basic initialization.
	 */
	private void init() {
		// Loads the theme before setDialogBackground reads a drawable from ThemeManager below.
		MonetizationSharedDataManager.checkTheme();
		
		// Make this dialog cancelable (though the close button is still the 
		// main way to close a dialog)
		setCancelable(true);

		// Create the background from the theme manager if it's available.
		setDialogBackground(ThemeManager.getDrawable(ThemeElementTypes.VIDEO_ACTION_DIALOG_BACKGROUND));
		
		// Set the on cancel listener also to the on close listener, in case the user
		// hits the BACK button, it still closes the CTADialog.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancel passes a null view to the close listener, so a close listener must not
				// rely on its View argument.
				if(onCloseListener != null)
					onCloseListener.onClick(null);
			}
		});
	}
	
	/**
	 * Sets the layout params for sub views.
	 */
	private void setLayouts() {
		// Create the layout params that will set up the body view.
		LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixel values, not density scaled, so the 10 px gap looks smaller on
		// dense screens.
		bodyParams.setMargins(10, 10, 10, 10);
		
		// Set the layout params.
		body.setLayoutParams(bodyParams);
		
		// The title wants to fill the parent.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(titleParams);
	}
	
	/**
	 * Sets the default title text and close behaviour.
	 */
	private void setupViews() {	
		// The default status of the title is that its thanks for watching text.
		title.setPrimaryText("Thanks for Watching");
		
		// Default close behaviour only dismisses; setOnCloseListener replaces this listener on the
		// title button.
		title.setOnCloseListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through the overridden dismiss, so the image cache is also released.
				dismiss();
			}
		});
	}
	
	/**
	 * Listener callback for when an OfferLayout is clicked.  This attempts to 
	 * cast the obj as an OfferLayout, and if so, allows for the listener to have its 
	 * overridden method to be called.
	 */
	private View.OnClickListener onOfferLayoutClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This method is wrapped in a try catch in case an unexpected exception occurs.
			try {
				// With no listener set, offer clicks are ignored.
				if(onOfferClicked != null) {
					// Attempt to cast.
					try {
						// If this cast succeeds, then were good to go.  If not, it will throw 
						// a class cast exception, and we will catch it, and pass on.
						OfferLayout layout = (OfferLayout)v;
						// Only a view that is an OfferLayout is reported; any other view fails the
						// cast and the click is dropped silently.
						onOfferClicked.onClick(layout.getCTAOffer());
					} catch (ClassCastException e) {
					}
				}
			} catch (Exception e) {
				Log.e("CTADialog: Unexpected exception caught in onOfferLayoutClicked");
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Adds an offer to the body of this dialog.
	 * @param offer The offer that is being added.
	 */
	public void addOffer(CTAOffer offer) {
		// This method is wrapped in a try catch in case an unexpected exception occurs.
		try {
			// Create a new OfferLayout and set its data 
			OfferLayout layout = new OfferLayout(getContext());
			// The listener and theme colours are set on each new layout before it is added, so
			// every offer looks and behaves alike.
			layout.setOffer(offer);
			layout.setOnClickListener(onOfferLayoutClicked);
			layout.setOfferDescriptionTextColor(ThemeManager.getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR));
			layout.setOfferNameTextColor(ThemeManager.getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_NAME_TEXT_COLOR));
			
			body.addOffer(layout);
		} catch (Exception e) {
			Log.d("CTADialog: Unexpected exception caught in setOffer().");
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds each offer of the list to the body of the dialog.
	 * @param offers The list of the offers that are to be displayed.
	 */
	public void addOffers(List<CTAOffer> offers) {
		// This method is wrapped in a try catch in case an unexpected exception occurs.
		try {
			// A null list throws here and is caught, so nothing is added; an exception inside
			// addOffer is caught there, so the loop goes on to the next offer.
			for(int i=0;i<offers.size();i++) {
				addOffer(offers.get(i));
			}
		} catch (Exception e) {
			Log.d("CTADialog: Caught unexpected exception in setOffers().");
			e.printStackTrace();
		}
	}
	
	@Override
	public void dismiss() {
		// The image cache is released only after the base dismiss has run, and it is released
		// later rather than now.
		super.dismiss();
		
		// Finally, release the image cache manager (essentially signal that we are no longer needing it.)
		ImageCacheManager.getInstance().releaseLater();
	}
	
	/**
	 * Removes a CTAOffer from the body.
	 * @param offer The offer that is being removed.
	 */
	public void removeOffer(CTAOffer offer) {
		// This method is wrapped in a try catch in case an unexpected exception occurs.
		try {
			// removeOffer in the body compares offers by identity, so the caller must pass the
			// same CTAOffer instance that was added.
			if(body != null)
				body.removeOffer(offer);
		} catch (Exception e) {
			Log.e("CTADialog: Unexpected exception caught in removeOffer()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the listener of the close button, which is also called when the dialog is canceled.
	 * @param listener The listener that will be called when the close button is pressed.
	 */
	public void setOnCloseListener(View.OnClickListener listener) {
		// This method is wrapped in a try catch in case an unexpected exception occurs.
		try {
			// If title is null the listener is not stored either, so the cancel path and the close
			// button stay in step.
			if(title != null) {
				title.setOnCloseListener(listener);
				// Stored so that the cancel handler set in init also calls it on BACK or an
				// outside touch.
				this.onCloseListener = listener;
			}
		} catch (Exception e) {
			Log.e("CTADialog: Unexpected exception caught in setOnCloseListener()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the onOfferClickedListener that will be called with the CTAOffer which was clicked.
	 * @param listener The listener that will be called when an offer is clicked.
	 */
	public void setOnOfferClickedListener(OnOfferClickedListener listener) {
		this.onOfferClicked = listener;
	}
	
	/**
	 * Sets the reward that will be displayed.
	 * @param reward The amount that is being awarded.
	 * @param name The name of the reward.
	 */
	public void setRedeemedBalance(String reward, String name) {
		// This method is wrapped in a try catch in case an unexpected exception occurs.
		try {
			// The name comes first and the reward second here, the reverse of this method's
			// parameter order.
			title.setSecondaryText(name, reward);
			title.switchText();
		} catch (Exception e) {
			Log.e("CTADialog: Unexpected exception caught in setRedeemedBalance");
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the showing of the progress bar; this will hide scrolling as well.
	 */
	public void startProgress() {
		// The null listener leaves the progress layout with no click listener.
		startProgress(null);
	}
	
	/**
	 * Starts the showing of the progress bar; this will hide scrolling as well.
	 */
	public void startProgress(View.OnClickListener listener) {
		// This method is wrapped in a try catch in case an unexpected exception occurs.
		try {
			if(body != null) {
				body.showProgress(true, listener);
			}
		} catch (Exception e) {
			Log.e("CTADialog: Unexpected exception caught in startProgress()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops the showing of the progress bar; this will show scrolling as well.
	 */
	public void stopProgress() {
		// This method is wrapped in a try catch in case an unexpected exception occurs.
		try {
			if(body != null) {
				body.showProgress(false, null);
			}
		} catch (Exception e) {
			Log.e("CTADialog: Unexpected exception caught in stopProgress()");
			e.printStackTrace();
		}
	}
	
}
