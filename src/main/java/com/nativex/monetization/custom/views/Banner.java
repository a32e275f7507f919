/*
 * Banner is a themed RelativeLayout that shows one offer as an icon at the left, with a bold
 * scrolling name and a smaller description to its right. init builds and places the three
 * children, applies theme colors and background, and attaches the click handler. setOffer stores
 * an offer and fills the children through loadOffer. A click opens the offer description screen or
 * records the click. release clears the icon, background, handler and offer and detaches every
 * child.
 */
package com.nativex.monetization.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

/**
 * A Banner is view controller which shows static offer content
 */
public class Banner extends RelativeLayout
{
	/**
	 * Width and height of the icon in pixels, because the LayoutParams constructor takes raw
	 * pixels, so the icon is 80 by 80 pixels at any screen density.
	 */
	public static final int DEFAULT_ICON_SIZE = 80;
	
	/**
	 * Fixed ids let the RIGHT_OF and BELOW rules in init refer to sibling views.
	 */
	public static final int ID_OFFER_ICON = 4500;
	public static final int ID_OFFER_DESCRIPTION = 4501;
	public static final int ID_OFFER_NAME = 4502;
	public static final int ID_BANNER = 4504;
	
	/**
	 * Set to null by release; the icon setters and setAnimation then skip it.
	 */
	private CustomImageView icon;
	private ScrollingTextView offerName;
	private TextView offerDescription;
	
	/**
	 * Null until setOffer is called, and null again after release.
	 */
	private OfferBasic offer;
	
	public OfferBasic getOffer()
	{
		return offer;
	}
	
	private View.OnClickListener onBannerClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// A click before setOffer has no offer to open. The banner type passed on both paths is the
			// action type reported for a banner click.
			if (offer == null)
			{
				return;
			}
			// An offer with a full conversion message opens the description activity; any other
			// offer only has its click saved, with no new screen.
			if (offer.hasFullConvertionActionMessage())
			{
				ActivityManager.startOfferDescriptionActivity(getContext(), offer, SDKResult.TYPE_FEATURED_BANNER);
			} else
			{
				// don't open a Web View or an explanation activity - just send the click request
				ServerRequestManager.getInstance().saveOfferClick(getContext(), offer, SDKResult.TYPE_FEATURED_BANNER);
			}

		}
	};
	
	public Banner(Context context)
	{
		super(context);
		init(context);
	}
	
	public Banner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public Banner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Initialize base view elements
	 */
	protected void init(final Context context)
	{
		icon = new CustomImageView(getContext());
		offerName = new ScrollingTextView(getContext());
		offerDescription = new TextView(getContext());
		icon.setId(ID_OFFER_ICON);
		offerName.setId(ID_OFFER_NAME);
		offerDescription.setId(ID_OFFER_DESCRIPTION);
		setId(ID_BANNER);
		
		// setTextSize without a unit takes scaled pixels, so the name is 15sp and the description
		// 12sp.
		offerName.setTextSize(15);
		offerName.setTypeface(Typeface.DEFAULT_BOLD);
		offerName.setTextColor(ThemeManager.getColor(ThemeElementTypes.BANNER_OFFER_TITLE_TEXT_COLOR));
		offerDescription.setTextColor(ThemeManager.getColor(ThemeElementTypes.BANNER_OFFER_DESCRIPTION_TEXT_COLOR));
		offerDescription.setTextSize(12);
		
		// The icon is pinned to the left edge and centered vertically with 5px margins on each
		// side.
		LayoutParams iconLayoutParams = new LayoutParams(DEFAULT_ICON_SIZE, DEFAULT_ICON_SIZE);
		iconLayoutParams.setMargins(5, 5, 5, 5);
		iconLayoutParams.addRule(ALIGN_PARENT_LEFT);
		iconLayoutParams.addRule(CENTER_VERTICAL);
		icon.setLayoutParams(iconLayoutParams);
		
		LayoutParams nameLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameLayoutParams.setMargins(0, 0, 5, 5);
		nameLayoutParams.addRule(ALIGN_PARENT_TOP);
		// The name sits at the top, right of the icon; the description goes below the name, also
		// right of the icon. Both rules resolve only because the ids were set above.
		nameLayoutParams.addRule(RIGHT_OF, ID_OFFER_ICON);
		offerName.setLayoutParams(nameLayoutParams);
		
		LayoutParams descriptionLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		descriptionLayoutParams.setMargins(0, 0, 5, 5);
		descriptionLayoutParams.addRule(BELOW, ID_OFFER_NAME);
		descriptionLayoutParams.addRule(RIGHT_OF, ID_OFFER_ICON);
		offerDescription.setLayoutParams(descriptionLayoutParams);
		
		addView(icon);
		addView(offerName);
		addView(offerDescription);
		
		setPadding(10, 10, 10, 10);
		setOnClickListener(onBannerClicked);
		
		initBackground();
	}
	
	private void initBackground()
	{
		ThemeManager.setViewBackground(this, ThemeElementTypes.BANNER_BACKGROUND);
	}
	
	/**
	 * Loads offer content into UI elements
	 */
	protected void loadOffer()
	{
		// setOffer(null) leaves the previous name, description and icon on screen, since nothing
		// is loaded.
		if (offer != null)
		{
			this.setOfferName(offer.getDisplayName());
			this.setOfferDescription(offer.getShortConversionActionMessage());
			// The icon is fetched from the offer's small icon URL rather than from a local
			// drawable.
			this.setOfferIcon(offer.getSmallIconUrl());
		}
	}
	
	/**
	 * Release icon resources, background, onClickListener and remove all the children from the view
	 */
	public void release()
	{
		if (icon != null)
		{
			// After icon is nulled, both setOfferIcon overloads do nothing. The name and
			// description fields are kept, so their setters still update the now detached views.
			icon.setImageBitmap(null);
			icon = null;
		}
		
		this.setBackgroundDrawable(null);
		this.setOnClickListener(null);
		offer = null;
		
		removeAllViews();
	}
	
	@Override
	public void setAnimation(Animation animation)
	{
		// Sets a 500 ms duration on the caller's animation object, so a null animation fails here.
		// The same animation is then given to each child instead of to the banner.
		animation.setDuration(500);
		if (icon != null)
		{
			icon.setAnimation(animation);
		}
		
		if (offerName != null)
		{
			offerName.setAnimation(animation);
		}
		if (offerDescription != null)
		{
			offerDescription.setAnimation(animation);
		}
	}
	
	/**
	 * Setters start here >>>>
	 */
	
	public void setOffer(OfferBasic offer)
	{
		// Replaces the offer and refreshes the children right away.
		this.offer = offer;
		loadOffer();
	}
	
	public void setOfferDescription(String offerDescription)
	{
		if (this.offerDescription != null)
		{
			this.offerDescription.setText(offerDescription);
		}
	}
	
	public void setOfferIcon(Drawable drawable)
	{
		if (icon != null)
		{
			icon.setImageDrawable(drawable);
		}
	}

	public void setOfferIcon(String icon)
	{
		if (this.icon != null)
		{
			this.icon.setImageFromInternet(icon);
		}
	}

	public void setOfferName(String offerName)
	{
		if (this.offerName != null)
		{
			this.offerName.setText(offerName);
		}
	}
	
	/**
	 * Extends ShapeDrawable to add the strokePaint
	 */
	public class CustomShapeDrawable extends ShapeDrawable
	{
		/**
		 * The stroke paint draws a 1px anti-aliased outline in the color given to the constructor.
		 */
		private final Paint strokePaint = new Paint();
		
		public CustomShapeDrawable(Shape shape, int strokeColor)
		{
			super(shape);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(1);
			strokePaint.setColor(strokeColor);
			strokePaint.setAntiAlias(true);
		}
		
		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint fillpaint)
		{
			super.onDraw(shape, canvas, fillpaint);
			// The outline is drawn after the fill, so it lies on top of the filled shape.
			shape.draw(canvas, strokePaint);
		}
	}
}
