/*
 * Places an offer's icon at the left, centred vertically, with its bold name to the right and its
 * action text under the name, positioned by RelativeLayout rules that point to the icon and name
 * ids. Either setOffer fills the three views from the OfferBasic fields, the icon coming from
 * CustomImageView's cache or a download; only the CTAOffer variant is kept for getCTAOffer.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.custom.views.CustomImageView;
import com.nativex.monetization.manager.DensityManager;

/**
 * An offer in a dialog: its icon, its name and what it asks for.
 */
public class OfferLayout extends RelativeLayout {

	/**
	 * Ids that the RIGHT_OF and BELOW rules refer to; they need only be unique among this layout's
	 * children.
	 */
	private static final int ID_ICON = 7701;
	private static final int ID_NAME = 7702;

	private final CustomImageView icon;
	private final TextView name;
	private final TextView description;
	private CTAOffer ctaOffer = null;

	public OfferLayout(Context context) {
		super(context);
		int margin = DensityManager.getDIP(context, 8);
		setPadding(margin, margin, margin, margin);
		icon = new CustomImageView(context);
		icon.setId(ID_ICON);
		// A 48 dp square, with an 8 dp gap before the texts.
		LayoutParams params = new LayoutParams(DensityManager.getDIP(context, 48), DensityManager.getDIP(context, 48));
		params.addRule(CENTER_VERTICAL);
		params.setMargins(0, 0, margin, 0);
		addView(icon, params);
		name = new TextView(context);
		name.setId(ID_NAME);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		name.setTextSize(16);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RIGHT_OF, ID_ICON);
		addView(name, params);
		description = new TextView(context);
		description.setTextSize(13);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RIGHT_OF, ID_ICON);
		// Both RIGHT_OF the icon and BELOW the name, so the description starts at the name's left
		// edge.
		params.addRule(BELOW, ID_NAME);
		addView(description, params);
	}

	public CTAOffer getCTAOffer() {
		return ctaOffer;
	}

	public void release() {
		// Clears the icon's image before removing all children.
		icon.setImageDrawable(null);
		removeAllViews();
	}

	public void setOffer(CTAOffer offer) {
		ctaOffer = offer;
		show(offer);
	}

	/**
	 * Unlike the CTAOffer variant, this leaves getCTAOffer's result as it was.
	 */
	public void setOffer(OfferFull offer) {
		show(offer);
	}

	public void setOfferDescription(String text) {
		description.setText(text);
	}

	public void setOfferDescriptionTextColor(int color) {
		description.setTextColor(color);
	}

	public void setOfferName(String text) {
		name.setText(text);
	}

	public void setOfferNameTextColor(int color) {
		name.setTextColor(color);
	}

	private void show(OfferBasic offer) {
		setOfferName(offer.getDisplayName());
		setOfferDescription(offer.getShortConversionActionMessage());
		// A cached bitmap shows at once; otherwise the image appears when its download finishes.
		icon.setImageFromInternet(offer.getSmallIconUrl());
	}
}
