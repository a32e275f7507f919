package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

/**
 * For use with the FeaturedOfferHandler.
 * @hide
 * 
 */
public class FeaturedOfferDialog extends BaseDialog {
	
	// Used to make calls to update or set the data featured offer data.
	private FeaturedDialogBody body;
	private FeaturedDialogTitle title;
	
	// Keep track of whether or not the user proceeded to the offer
	private boolean userProceeded = false;
	
	// The stored offer object
	private OfferFull offer;
	
	/**
	 * Create a new featured offer dialog.
	 *
	 * @param context the Context within which this dialog should run.
	 */
	public FeaturedOfferDialog(Context context) {
		// init runs right after the base dialog is built, so the title and body exist before any
		// setter is called.
		super(context);
		init();
	}
	
	/**
	 * Create a new featured offer dialog, passing the given value on to the base dialog.
	 *
	 * @param context the Context within which this dialog should run.
	 * @param dialogLayout the value passed to the base dialog constructor.
	 */
	public FeaturedOfferDialog(Context context, int dialogLayout) {
		// The layout value is passed to BaseDialog unchanged before the views are added.
		super(context, dialogLayout);
		init();
	}
	
	/**
	 * Sets up theming and the title and body views, and adds them in order: the title above the
	 * body.
	 */
	private void init() {
		setCancelable(true);
		setDialogBackground(ThemeManager.getDrawable(ThemeElementTypes.FEATURED_DIALOG_BACKGROUND));
		
		// Create the main functionality components.
		title = new FeaturedDialogTitle(getContext());
		body = new FeaturedDialogBody(getContext());
		
		// By default the close button dismisses the dialog.
		title.setOnCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Goes through the overridden dismiss, so the views are also released.
				 FeaturedOfferDialog.this.dismiss();
			}
		});
		
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(title, titleParams);
		
		// Weight 1 lets the body take all the height the title does not use.
		LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		addView(body, bodyParams);
		// Placeholder title; callers replace it with setTitle.
		title.setTitle("Featured Offer Dialog");
	}
	
	/**
	 * After this the dialog's views are released and cannot be used again, since body and title
	 * become null.
	 */
	@Override
	public void dismiss() {
		// Always call the parent function first.
		super.dismiss();
		
		// The dialog is dismissed, so release the main components.
		release();
	}
	
	/**
	 * Getter method that returns the object that is being displayed.
	 */
	public OfferFull getOffer() {
		return offer;
	}
	
	/**
	 * Releases the images cached by ImageCacheManager at once, unlike CTADialog, which releases
	 * them later. Safe to call more than once because each part is nulled.
	 */
	public void release() {
		if (body != null)
		{
			body.release();
			body = null;
		}
		if (title != null)
		{
			title.release();
			title = null;
		}
		//make sure the image cache manager is notified we are done with it, and any images it has cached.
		ImageCacheManager.getInstance().releaseNow();
		// Dropping the background drawable releases its reference.
		this.setDialogBackground(null);
	}
	
	/**
	 * Sets the text of the button within this dialog.
	 */
	public void setButtonText(String text) {
		if(body != null)
			body.setButtonText(text);
	}
	
	/**
	 * Sets the offer that is stored and displayed by the body.
	 * @param offer The OfferFull that is assigned be the body of the dialog.
	 */
	public void setOffer(OfferFull offer) {
		// Sets the offer in the body.
		if(body != null)
			body.setOffer(offer);
		
		// Set the offer data that is stored internally.
		this.offer = offer;
	}
	
	/**
	 * Sets the offer description by passing it along to the offer layout.
	 * @param description The description to set.
	 */
	public void setOfferDescription(String description) {
		if(body != null)
			body.setOfferDescription(description);
	}
	
	/**
	 * Sets the offer name by passing it along to the offer layout.
	 * @param name The name to set.
	 */
	public void setOfferName(String name) {
		if(body != null)
			body.setOfferName(name);
	}
	
	/**
	 * Sets the click listener that will be called when the button is pressed.
	 * @param listener The listener that is assigned when the button is pressed.
	 */
	public void setOnButtonClickListener(View.OnClickListener listener) {
		if(body != null)
			body.setOnButtonClickListener(listener);
	}
	
	/**
	 * Sets the on click listener that will be called when the user clicks on 
	 * the offer.
	 * @param listener The listener that is called when the offer is clicked.
	 */
	public void setOnOfferClickListener(View.OnClickListener listener) {
		if(body != null)
			body.setOnOfferClickListener(listener);
	}
	
	/**
	 * Sets the title of the dialog.
	 */
	@Override
	public void setTitle(CharSequence title) {
		// The title is cast to String, so a CharSequence that is not a String throws
		// ClassCastException.
		if(this.title != null)
			this.title.setTitle((String)title);
	}
	
	/**
	 * Sets the state of "userProceeded."
	 * @param proceeded Is the user currently proceeding to the offer?
	 */
	public void setUserProceeded(boolean proceeded) {
		// Only stored here; nothing in this class sets it, so callers must record whether the user
		// proceeded.
		userProceeded = proceeded;
	}
	
	/**
	 * @return Whether or not the user has clicked to proceed.
	 */
	public boolean userDidProceed() {
		return userProceeded;
	}
	
}
