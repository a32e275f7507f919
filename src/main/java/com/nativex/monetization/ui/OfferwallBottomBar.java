/*
 * Builds the footer strip of the offer screens: an attribution label at the left, and an
 * underlined privacy link and a help button at the right, each colored from the current theme.
 * Only the constructor that takes a DeviceScreenSize builds the children, resolving its
 * screen-dependent sizes before laying them out; the other constructors leave the bar empty and
 * every child field null. On click, the privacy link and the help button each check network
 * connectivity, then either show a no-connectivity dialog or open InterstitialActivity on a server
 * page with a white background. release clears listeners and backgrounds and detaches the
 * children.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nativex.advertiser.NetworkConnectionManager;
import com.nativex.common.Log;
import com.nativex.common.ServerConfig;
import com.nativex.common.Utilities;
import com.nativex.monetization.activities.InterstitialActivity;
import com.nativex.monetization.enums.StringResources;
import com.nativex.monetization.manager.DialogManager;
import com.nativex.monetization.manager.StringsManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class OfferwallBottomBar extends RelativeLayout
{
    
    /**
     * Horizontal padding of the help button in dp; setupViews converts it to pixels.
     */
    private static final int NEED_HELP_PADDING = 8;
    
    public static final int ID_POWERED_BY = 2501;
    public static final int ID_PRIVACY = 2503;
    public static final int ID_QUESTION_MARK = 2504;

    private TextView poweredBy = null;
    private TextView privacy = null;
    private Button questionMark = null;
    
    private SpannableString privacyContent = null;
    
    /**
     * Both sizes are resolved for the device by setupScreenParams before setupLayouts reads them.
     */
    private ScreenDependendSize questionMarkSize = new ScreenDependendSize(30,30,30,30);
    private ScreenDependendSize horizontalPadding = new ScreenDependendSize(5,5,10,10);

    public OfferwallBottomBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
    }


    public OfferwallBottomBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
    }


    public OfferwallBottomBar(Context context)
    {
        super(context);
        
    }


    public OfferwallBottomBar(Context context, DeviceScreenSize deviceSize)
    {
        super(context);
        
        // setupScreenParams must come before setupLayouts, which reads the sizes it resolves, and
        // createViews must come before both later steps.
        init();
        setupScreenParams(deviceSize);
        createViews(context);
        setupLayouts();
        setupViews();
        
    }


    private void createViews(Context context)
    {
        
        poweredBy = new TextView(context);
        privacy = new TextView(context);
        questionMark = new Button(context);
        
        poweredBy.setId(ID_POWERED_BY);
        privacy.setId(ID_PRIVACY);
        questionMark.setId(ID_QUESTION_MARK);
        
        addView(poweredBy);
        addView(privacy);
        addView(questionMark);
        
    }


    private void init()
    {
        
    }


    private void setupLayouts()
    {

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        params.setMargins(horizontalPadding.size, 0, 0, 0);
        poweredBy.setLayoutParams(params);
        
        // The help button is anchored to the right edge with a fixed device-dependent height; the
        // privacy label is positioned against its id.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,questionMarkSize.size);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        params.setMargins(0, 0, horizontalPadding.size, 0);
        questionMark.setGravity(Gravity.CENTER);
        questionMark.setLayoutParams(params);
        
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The privacy label sits just left of the help button and shares its top edge with the
        // attribution label.
        params.addRule(LEFT_OF, ID_QUESTION_MARK);
        params.addRule(ALIGN_TOP, ID_POWERED_BY);
        params.setMargins(0, 0, horizontalPadding.size, 0);
        privacy.setLayoutParams(params);
    }


    private void setupScreenParams(DeviceScreenSize deviceSize)
    {
        
        ScreenDependendSize.setScreensizes(deviceSize, questionMarkSize, horizontalPadding);
    }


    private void setupViews()
	{
	    // The theme color is converted to an RGB hex string and placed in HTML font tags, so both
	    // parts of the label share that color.
	    String gray = Utilities.convertColorToRGBHex(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_BOTTOMBAR_LOGO_TEXT_COLOR));
        StringBuilder text = new StringBuilder("<font size=\"13\" color=\"#"+gray+"\">Powered by</font>");
        text.append("<b><font size=\"14\" color=\"#"+gray+"\"> NativeX</font></b>");
        poweredBy.setText(Html.fromHtml(text.toString()));
        
        privacy.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_BOTTOMBAR_PRIVACY_TEXT_COLOR));
	    privacyContent = new SpannableString(StringsManager.getString(StringResources.OFFERWALL_BOTTOM_BAR_PRIVACY_CONTENT_TITLE));
        // The underline covers the whole localized title, from index 0 to its length.
        privacyContent.setSpan(new UnderlineSpan(), 0, privacyContent.length(), 0);
        privacy.setText(privacyContent);
	    privacy.setTextSize(12);
	    
	    privacy.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
            	try
    			{
            		// When offline, the user sees the no-connectivity dialog and no activity is
            		// started.
            		if(!NetworkConnectionManager.getInstance(view.getContext()).isConnected())
            		{
            			Log.e("Internet Connection Status: No Internet Connection");
        				
        				DialogManager.getInstance().showNoNetrowkConnectivityDialog(getContext());
            		}
            		else
            		{	
            			Intent intent = new Intent(getContext(),InterstitialActivity.class);
            			
            	        // The server configuration is applied to a relative path to form the page
            	        // URL passed to InterstitialActivity; SINGLE_TOP keeps a second launch
            	        // from stacking another instance when one is already on top.
            	        String url = ServerConfig.applyConfiguration("/AfppApi/PrivacyPolicyNew.aspx?PlatformType=2&ClickedFromNative=true");
            	        
            	        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            			intent.putExtra("InterstitialUrl", url);
            			intent.putExtra("InterstitialBackgroundColor", Color.WHITE);
            			getContext().startActivity(intent);
            	        
            			Log.d("PrivacyPolicy url : " + url);
            		}
    			}
    			catch(Exception e)
    			{
    				// Any failure while checking connectivity or starting the activity is logged,
    				// and the click has no other effect.
    				Log.e("OfferwallBottomBar: Unexpected exception caught when the user clicked on Privacy",e);
    			}
            }
        });
        
        // Follows the same flow as the privacy link but opens a help page, and an offline click is
        // not logged here.
        questionMark.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	try
       			{
       				if(!NetworkConnectionManager.getInstance(v.getContext()).isConnected())
       				{
       					DialogManager.getInstance().showNoNetrowkConnectivityDialog(getContext());
       				}
       				else
       				{
       					Intent intent = new Intent(getContext(),InterstitialActivity.class);
       				
       					String url = ServerConfig.applyConfiguration("/AfppApi/FAQ.aspx?PlatformType=2&ThemeName=OW_Default&ClickedFromNative=true");
       					
       					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
       					intent.putExtra("InterstitialUrl", url);
       					intent.putExtra("InterstitialBackgroundColor", Color.WHITE);
       					getContext().startActivity(intent);
       				}
       			}
       			catch(Exception e)
       			{
       				Log.e("OfferwallBottomBar: Unexpected exception caught when the user tried to Send Support Mail.", e);
       			}
            }
        });
        
        questionMark.setMaxLines(1);
        questionMark.setTextSize(11);
        
        questionMark.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_BOTTOMBAR_SUPPORT_TEXT_COLOR));
        questionMark.setText(StringsManager.getString(StringResources.OFFERWALL_BOTTOM_BAR_HELP_ALERT_TITLE));
        ThemeManager.setViewBackground(questionMark, ThemeElementTypes.OFFERWALL_BOTTOMBAR_SUPPORT_BACKGROUND);

        ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_BOTTOMBAR_BACKGROUND);
        
        // Converts the dp constant to pixels for the display density and truncates: at density
        // 1.5, 8 dp gives 12 px. The vertical padding of 4 is in raw pixels.
        final int paddingHorizontalPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        		NEED_HELP_PADDING, this.getContext().getResources().getDisplayMetrics());
        questionMark.setPadding(paddingHorizontalPx, 4, paddingHorizontalPx, 4);
	}
    
	public void release()
	{
	    try
	    {
    	    // The null checks let this run on a bar whose children were never created; any
    	    // exception is logged and not rethrown.
    	    if (privacy != null)
    	    {
    	        privacy.setText(null);
    	        privacy.setOnClickListener(null);
    	        privacy = null;
    	    }
    	    
    	    if (questionMark != null)
    	    {
    	        questionMark.setOnClickListener(null);
                questionMark.setBackgroundDrawable(null);
                questionMark = null;
    	    }
    	    
    	    setBackgroundDrawable(null);
            
            setBackgroundDrawable(null);
            
            // Detaches all three children, including the attribution label, which has no separate
            // cleanup.
            removeAllViews();
	    }
	    catch (Exception e)
	    {
	        Log.d("OfferwallBottomBar: Unexpected exception caught while releasing.");
	        e.printStackTrace();
	    }
	}

}
