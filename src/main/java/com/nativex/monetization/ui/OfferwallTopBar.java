/*
 * Builds a themed top bar for an offerwall screen: a close image at the left, a scrolling title in
 * the middle, and Rewards and History text buttons at the right. Only the constructor taking a
 * DeviceScreenSize creates children; it resolves screen-dependent sizes, adds the views with fixed
 * ids, positions them relative to each other and applies theme colors, drawables and strings. The
 * three standard View constructors leave the bar empty, so the public methods null-check their
 * child first. Callers attach click listeners, switch between showing Rewards, History or both,
 * and call release when done.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nativex.common.Log;
import com.nativex.monetization.custom.views.ScrollingTextView;
import com.nativex.monetization.enums.StringResources;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.StringsManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class OfferwallTopBar extends RelativeLayout{
	
	/**
	 * Ids let the RelativeLayout rules find siblings: the title sits RIGHT_OF the close view and
	 * LEFT_OF Rewards, and Rewards sits LEFT_OF History. They must stay unique within this bar.
	 */
	public final static int ID_CLOSE=101;
	public final static int ID_TITLE=102;
	public final static int ID_REWARDS=103;
	public final static int ID_HISTORY=104;
	
	private ScrollingTextView title=null;
	private ImageView closeButton=null;
	private Button rewards=null;
	private Button history=null;
	
	/**
	 * Each holds four size values; init passes them to setScreensizes before setViewsLayouts reads
	 * their size fields.
	 */
	private ScreenDependendSize closeSize=new ScreenDependendSize(30,30,30,30);
	private ScreenDependendSize buttonWidth=new ScreenDependendSize(80,80,80,80);
	private ScreenDependendSize titleHorizontalMargins=new ScreenDependendSize(3,5,10,10);
	/**
	 * Resolved once in init, then reused for button text in setViewsProperties and whenever a
	 * button is shown again.
	 */
	private int inactiveColor=0;
	
	public OfferwallTopBar(Context context) {
		super(context);
	}
	
	public OfferwallTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OfferwallTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OfferwallTopBar(Context context,DeviceScreenSize screenSize) {
		super(context);

		// Order matters: init must fill the sizes and inactiveColor, and createViews must make the
		// children before layout params and properties are set on them.
		init(context,screenSize);
		createViews(context);
		setViewsLayouts();
		setViewsProperties(context);
	}
	
	private void createViews(Context context){
		title= new ScrollingTextView(context);
		closeButton= new ImageView(context);
		rewards= new Button(context);
		history= new Button(context);
		
		// Ids are assigned here so that the RIGHT_OF and LEFT_OF rules set in setViewsLayouts can
		// resolve their anchors.
		title.setId(ID_TITLE);
		closeButton.setId(ID_CLOSE);
		rewards.setId(ID_REWARDS);
		history.setId(ID_HISTORY);
		
		addView(closeButton);
		addView(title);
		addView(rewards);
		addView(history);
	}
	
	private void init(Context context,DeviceScreenSize screenSize){
		inactiveColor=ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_TEXT_COLOR);
		ScreenDependendSize.setScreensizes(screenSize, closeSize,buttonWidth,titleHorizontalMargins);	
	}
	
	private void setViewsLayouts(){
		int verticalMargin=0;
		
		// The close view is a square of closeSize.size pixels; its 3 pixel left margin is raw, not
		// density scaled like the button margins below.
		RelativeLayout.LayoutParams closeLayout=new RelativeLayout.LayoutParams(closeSize.size,closeSize.size);
		closeLayout.addRule(ALIGN_PARENT_LEFT);
		closeLayout.addRule(CENTER_VERTICAL);
		closeLayout.setMargins(3, 0, 0, 0);
		closeButton.setLayoutParams(closeLayout);
		
		// FILL_PARENT width bounded by the close view on one side and Rewards on the other, so the
		// title takes whatever width remains between them.
		RelativeLayout.LayoutParams titleLayout=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		titleLayout.addRule(RIGHT_OF,ID_CLOSE);
		titleLayout.addRule(LEFT_OF,ID_REWARDS);
		titleLayout.addRule(CENTER_VERTICAL);
		titleLayout.setMargins(titleHorizontalMargins.size, 0, titleHorizontalMargins.size, 0);
		title.setLayoutParams(titleLayout);
		
		// 4 dp converted to pixels and reused for the top, bottom and right margins of both
		// buttons.
		verticalMargin=DensityManager.getDIP(getContext(),4);
		int marginRight=DensityManager.getDIP(getContext(),4);
		// History is pinned to the right edge and Rewards chains to its left, so the buttons read
		// Rewards then History toward the edge.
		RelativeLayout.LayoutParams historyLayout=new RelativeLayout.LayoutParams(buttonWidth.size,LayoutParams.FILL_PARENT);
		historyLayout.addRule(ALIGN_PARENT_RIGHT);
		historyLayout.addRule(CENTER_VERTICAL);
		historyLayout.setMargins(3, verticalMargin, marginRight, verticalMargin);
		history.setLayoutParams(historyLayout);

		RelativeLayout.LayoutParams rewardsLayout=new RelativeLayout.LayoutParams(buttonWidth.size,LayoutParams.FILL_PARENT);
		rewardsLayout.addRule(LEFT_OF,ID_HISTORY);
		rewardsLayout.addRule(CENTER_VERTICAL);
		rewardsLayout.setMargins(3, verticalMargin, marginRight, verticalMargin);
		rewards.setLayoutParams(rewardsLayout);
	}
	
	private void setViewsProperties(Context context){
		// Uses the theme drawable when one exists; otherwise falls back to a solid color looked up
		// with the same theme key.
		Drawable d= ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND);
		if(d !=null){
			closeButton.setImageDrawable(d);
		}else{
			closeButton.setBackgroundColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND));
		}
		closeButton.setPadding(3,0,3,0);
		
		// Both buttons start with the normal background and the inactive text color; the selection
		// methods reapply this same styling when showing a button.
		ThemeManager.setViewBackground(rewards, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
		rewards.setPadding(2, 2, 4, 2);
		rewards.setText(StringsManager.getString(StringResources.OFFERWALL_TOPBAR_REWARDS));
		rewards.setTypeface(Typeface.DEFAULT);
		rewards.setTextSize(13);
		rewards.setTextColor(inactiveColor);
		
		ThemeManager.setViewBackground(history, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
		history.setPadding(2, 2, 4, 2);
		history.setText(StringsManager.getString(StringResources.OFFERWALL_TOPBAR_HISTORY));
		history.setTypeface(Typeface.DEFAULT);
		history.setTextSize(13);
		history.setTextColor(inactiveColor);
		
		// Starts with the application name; setTitle replaces it later.
		title.setText(MonetizationSharedDataManager.getApplicationName());
		title.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_TITLE_TEXT_COLOR));
		ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_TOPBAR_BACKGROUND);
	}
	
	
	/**
	 * Hides both buttons; viewButton brings both back.
	 */
	public void hideButton(){
		if(rewards!=null){
			rewards.setVisibility(View.GONE);
		}
		if(history!=null){
			history.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Null any bitmaps or other objects that were created outside this class
	 * Should only be used when sure that the object wont be used again 
	 */
	public void release(){
		// Any exception is logged and swallowed. The fields keep referencing the removed children,
		// so later setter calls still reach those detached views.
		try{
			// Null any graphics
			if (closeButton != null) closeButton.setImageBitmap(null);
			if (rewards != null) rewards.setBackgroundDrawable(null);
			if (history != null) history.setBackgroundDrawable(null);
			this.setBackgroundDrawable(null);
			this.removeAllViews();
			
		}catch(Exception ex){
			Log.d("OfferwallTopBar: Unexpected exception caught while releasing.");
			ex.printStackTrace();
		}
	}

	/**
	 * On a bar built with a standard constructor the child is null and the listener is silently
	 * dropped.
	 */
	public void setCloseListener(OnClickListener listener){
		if(closeButton!=null){
			closeButton.setOnClickListener(listener);
		}
	}
	
	public void setHistoryListener(OnClickListener listener){
		if(history!=null){
			history.setOnClickListener(listener);
		}
	}
	
	/**
	 * Shows only Rewards. Pinning it right keeps it at the edge while History is GONE. The rule is
	 * added to the existing params and stays after setRewardsSelected, until viewButton shows
	 * History beside it again.
	 */
	public void setHistorySelected(){
		if(rewards!=null){
			RelativeLayout.LayoutParams rewardsLayout=(RelativeLayout.LayoutParams) rewards.getLayoutParams();
			rewardsLayout.addRule(ALIGN_PARENT_RIGHT);
			rewards.setVisibility(View.VISIBLE);
			ThemeManager.setViewBackground(rewards, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
			rewards.setTextColor(inactiveColor);
			rewards.setClickable(true);
			
		}
		if(history!=null){
			// History is made unclickable as well as GONE while it is the selected page.
			history.setClickable(false);
			history.setVisibility(GONE);
		}
		
	}
	
	public void setRewardsListener(OnClickListener listener){
		if(rewards!=null){
			rewards.setOnClickListener(listener);
		}
	}
	
	/**
	 * Mirror of setHistorySelected: Rewards is hidden and History is shown with normal styling.
	 * History is already pinned to the right edge, so no rule change is needed here.
	 */
	public void setRewardsSelected(){
		if(rewards!=null){
			rewards.setClickable(false);
			rewards.setVisibility(GONE);
		}
		if(history!=null){
			ThemeManager.setViewBackground(history, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
			history.setTextColor(inactiveColor);
			history.setClickable(true);
			history.setVisibility(VISIBLE);
		}
	}
	
	
	/**
	 * Ignored when the bar has no children.
	 */
	public void setTitle(String newTitle){
		if(title!=null){
			title.setText(newTitle);
		}
	}
	
	public void viewButton(){
		if(rewards!=null){
			// Back to the left of History: the right edge setHistorySelected pinned it to goes.
			RelativeLayout.LayoutParams rewardsLayout=(RelativeLayout.LayoutParams) rewards.getLayoutParams();
			// Passing 0 as the anchor removes the rule; setLayoutParams then requests a new layout
			// so the move takes effect.
			rewardsLayout.addRule(ALIGN_PARENT_RIGHT, 0);
			rewards.setLayoutParams(rewardsLayout);
			rewards.setVisibility(View.VISIBLE);
		}
		if(history!=null){
			history.setVisibility(View.VISIBLE);
		}
	}
}
