package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.enums.StringResources;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.StringsManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

/**
 * Layout class used by the FeaturedOfferDialog for displaying data.
 * Attempts to display an offer with an icon, and description, as well as a button at the bottom.
 * 
 * @hide
 *
 */
public class FeaturedDialogBody extends LinearLayout {

	// The button stored internally for use
	private AdvancedButton getItButton;

	// The Offer layout that displays all of the offer data
	private OfferLayout offerLayout;

	// Given ids to these views so that we can access them
	public static final int ID_BUTTON = 7654;


	/**
	 * AttributeSet constructor.
	 */
	public FeaturedDialogBody(Context context, AttributeSet attrs) {
		// Used when the view is inflated from XML; both constructors build the same sub views.
		super(context, attrs);
		init();
	}

	/**
	 * Constructor used by internal classes to show the dialog.
	 */
	public FeaturedDialogBody(Context context) {
		super(context);
		init();

	}

	/**
	 * Initializes the view and sub views for this class.
	 */
	private void init() {
		// Create the view
		offerLayout = new OfferLayout(getContext());
		// The button uses the same text colour in its pressed, normal and focused states.
		getItButton = new AdvancedButton(getContext());
		getItButton.setId(ID_BUTTON);
		getItButton.setBackgroundPressedDrawable(ThemeManager.getDrawable(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_PRESSED));
		getItButton.setBackgroundDepressedDrawable(ThemeManager.getDrawable(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_NORMAL));
		getItButton.setPressedTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR));
		getItButton.setDepressedTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR));
		getItButton.setFocusedTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR));

		// Set the orientation as vertical (puts the button at the bottom)
		setOrientation(VERTICAL);
		// With a weight sum of 1 and weight 1 on the offer layout, the offer takes all remaining
		// height and the button keeps its natural height.
		setWeightSum(1);

		// Add the views
		addView(offerLayout);
		addView(getItButton);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		offerLayout.setLayoutParams(params);

		// Put the button on at the bottom with margins
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels; the padding below is converted from 5 dip.
		params.setMargins(50, 5, 50, 5);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		// Set the params for the button.
		getItButton.setLayoutParams(params);
		// 5 dip becomes 10 px on a screen with density 2.0.
		int padding = DensityManager.getDIP(getContext(), 5);
		getItButton.setPadding(padding, padding, padding, padding);
		getItButton.setText(StringsManager.getString(StringResources.FEATURED_ALERT_DIALOG_GET_IT));
		
		//set the background drawable and offer name/description colors from the theme manager
		ThemeManager.setViewBackground(offerLayout, ThemeElementTypes.FEATURED_DIALOG_OFFER_BACKGROUND);
		offerLayout.setOfferNameTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_NAME_TEXT_COLOR));
		offerLayout.setOfferDescriptionTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR));
	}

	/**
	 * Prepares this view for disposal.
	 */
	public void release() {
		// Each part is nulled after release, so calling release again does nothing and the setters
		// below ignore later calls.
		if (offerLayout != null)
		{
			offerLayout.setOnClickListener(null);
			offerLayout.setBackgroundDrawable(null);
			offerLayout.release();
			offerLayout = null;
		}
		if (getItButton != null)
		{
			getItButton.release();
			getItButton = null;
		}
		// Views are detached after their own release calls have run.
		this.removeAllViews();
	}

	/**
	 * Sets the text of the button
	 * @param text The text that is being placed on the button
	 */
	public void setButtonText(String text) {
		if (getItButton != null)
		{
			getItButton.setText(text);
		}
	}

	/**
	 * Passes an offer to the offer layout.
	 * @param offer The offer to display.
	 */
	public void setOffer(OfferFull offer) {
		// Silently ignored after release.
		if (offerLayout != null)
		{
			offerLayout.setOffer(offer);
		}
	}

	/**
	 * Sets the offer description by passing it along to the offer layout.
	 * @param description The description to set.
	 */
	public void setOfferDescription(String description) {
		if (offerLayout != null)
		{
			offerLayout.setOfferDescription(description);
		}
	}

	/**
	 * Sets the offer name by passing it along to the offer layout.
	 * @param name The name to set.
	 */
	public void setOfferName(String name) {
		if (offerLayout != null)
		{
			offerLayout.setOfferName(name);
		}
	}

	/**
	 * Sets the click listener that will be called when the button is pressed.
	 * @param listener The listener that is assigned when the button is pressed.
	 */
	public void setOnButtonClickListener(View.OnClickListener listener) {
		if (getItButton != null)
		{
			getItButton.setOnClickListener(listener);
		}
	}

	
	/**
	 * Sets the click listener that will be called when the offer is pressed.
	 */
	public void setOnOfferClickListener(View.OnClickListener listener) {
		if (offerLayout != null)
		{
			offerLayout.setOnClickListener(listener);
		}
	}

}
