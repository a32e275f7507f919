/*
 * Builds a row from a 48dp icon pinned left, a reward label pinned right that spans the row's
 * height, and a bold single-line name over a grey description that fill the space between them.
 * setOfferData fills the row from an offer and the currency chosen in SelectedCurrencyManager. The
 * reward width and the gridline paint are static, so every row in the process shares them. A row
 * picks up a new width only when resetRewardBoxWidth is called after setRewardBoxMaxWidth. onDraw
 * draws a vertical line along the reward box's left edge whenever a paint is set.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.business.VirtualCurrency;
import com.nativex.monetization.custom.views.CustomImageView;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;

/**
 * One offer of the offer wall: its icon, name and short message, and a box with its reward in the
 * currency the user picked. The reward boxes of a list share one width, the widest's, set through
 * setRewardBoxMaxWidth; a gridline paint, when set, marks the box off.
 */
public class OfferwallRow extends RelativeLayout {

	/**
	 * Fixed ids let the RIGHT_OF, LEFT_OF and BELOW rules refer to sibling views; they only need
	 * to differ within one row.
	 */
	private static final int ID_ICON = 6001;
	private static final int ID_NAME = 6002;
	private static final int ID_REWARD = 6003;

	/**
	 * Static, so one value serves all rows; while it is 0, the reward label keeps its natural
	 * width.
	 */
	private static int rewardBoxMaxWidth = 0;
	private static Paint gridlinePaint = null;

	private final CustomImageView icon;
	private final TextView name;
	private final TextView description;
	private final TextView reward;
	private OfferBasic offer = null;

	public OfferwallRow(Context context, DeviceScreenSize screenSize) {
		super(context);
		// A ViewGroup skips onDraw by default; without this the gridline would never be drawn.
		setWillNotDraw(false);
		int margin = DensityManager.getDIP(context, 6);
		setPadding(margin, margin, margin, margin);

		icon = new CustomImageView(context);
		icon.setId(ID_ICON);
		LayoutParams params = new LayoutParams(DensityManager.getDIP(context, 48), DensityManager.getDIP(context, 48));
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(CENTER_VERTICAL);
		params.setMargins(0, 0, margin, 0);
		addView(icon, params);

		reward = new TextView(context);
		reward.setId(ID_REWARD);
		reward.setGravity(Gravity.CENTER);
		reward.setTextColor(0xFF2E7D32);
		reward.setTypeface(Typeface.DEFAULT_BOLD);
		reward.setTextSize(13);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		addView(reward, params);

		name = new TextView(context);
		name.setId(ID_NAME);
		name.setTextColor(Color.BLACK);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		name.setTextSize(15);
		name.setSingleLine(true);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RIGHT_OF, ID_ICON);
		params.addRule(LEFT_OF, ID_REWARD);
		addView(name, params);

		description = new TextView(context);
		description.setTextColor(Color.DKGRAY);
		description.setTextSize(12);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RIGHT_OF, ID_ICON);
		params.addRule(LEFT_OF, ID_REWARD);
		params.addRule(BELOW, ID_NAME);
		addView(description, params);
	}

	public static void setGridlinePaint(Paint paint) {
		gridlinePaint = paint;
	}

	public static void setRewardBoxMaxWidth(int width) {
		rewardBoxMaxWidth = width;
	}

	public OfferBasic getOffer() {
		return offer;
	}

	/**
	 * Valid only after a measure pass; this is the per-row width a caller compares to find the
	 * widest box.
	 */
	public int getRewardBoxWidth() {
		return reward.getMeasuredWidth();
	}

	/**
	 * Clears the icon drawable, click listener and offer so the row no longer holds references to
	 * them.
	 */
	public void release() {
		icon.setImageDrawable(null);
		setOnClickListener(null);
		offer = null;
	}

	/** The box takes the shared width on the next measure. */
	public void resetRewardBoxWidth() {
		reward.setMinWidth(rewardBoxMaxWidth);
	}

	/** Shows the offer with its reward in the currency picked, where it pays in that one. */
	public void setOfferData(OfferBasic offer) {
		this.offer = offer;
		name.setText(offer.getDisplayName());
		description.setText(offer.getShortConversionActionMessage());
		icon.setImageFromInternet(offer.getSmallIconUrl());
		// Cleared first so a refilled row shows no stale reward when the new offer does not pay in
		// the picked currency.
		reward.setText("");
		SelectedCurrencyManager currencies = SelectedCurrencyManager.getInstance();
		// Guards an out-of-range picked index: with 2 currencies and index 2, 2 < 2 fails and the
		// reward stays blank, as it does with an empty list.
		if (currencies.getSelectedCurrencyIndex() < currencies.getCurrencies().size()) {
			String picked = currencies.getCurrencies().get(currencies.getSelectedCurrencyIndex()).getId();
			for (VirtualCurrency paid : offer.getRewards()) {
				// The loop does not stop on a match, so if several rewards share the id, the last
				// one's text wins.
				if (paid.getId().equals(picked)) {
					reward.setText(paid.getAmount() + "\n" + paid.getDisplayName());
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gridlinePaint != null) {
			canvas.drawLine(reward.getLeft(), reward.getTop(), reward.getLeft(), reward.getBottom(), gridlinePaint);
		}
	}
}
