/*
 * Builds a full-screen offer detail panel as a vertical stack: a top bar, a middle column with the
 * offer header, a separator, a scrolling HTML description and a proceed button, then a bottom bar.
 * The constructor runs four steps in a fixed order: init resolves the screen-dependent sizes,
 * createViews builds and nests the children, setupLayouts gives them sizes and weights, and
 * setupViews applies theme colors and text. Callers then fill the panel through setOffer or
 * setIcon, wire the close and proceed listeners, and may show or dismiss a progress dialog that
 * the panel keeps. release tears the children down and nulls their fields, after which the
 * null-checked setters do nothing.
 */
package com.nativex.monetization.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nativex.common.Log;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.custom.views.CustomImageView;
import com.nativex.monetization.enums.StringResources;
import com.nativex.monetization.manager.DialogManager;
import com.nativex.monetization.manager.StringsManager;
import com.nativex.monetization.theme.OriginalTheme;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class OfferDescriptionLayout extends LinearLayout {
    
    
    /**
     * View ids for the children; OfferDescription's RelativeLayout rules refer to
     * ID_DESCRIPTION_ICON and ID_DESCRIPTION_TITLE, so those ids are what positions the title and
     * short message.
     */
    public static final int ID_DESCRIPTION_ICON = 3001;
    public static final int ID_DESCRIPTION_TITLE = 3002;
    public static final int ID_DESCRIPTION_SHORT = 3003;
    public static final int ID_OFFER_DESCRIPTION = 3000;
    public static final int ID_PROCEED = 3006;
    public static final int ID_SEPARATOR = 3005;
    public static final int ID_FULL_MESSAGE = 3004;
    public static final int ID_BOTTOMBAR = 3008;
    public static final int ID_TOPBAR = 3007;
    public static final int ID_DESCRIPTION_LAYOUT = 3009;
    
    private OfferwallTopBar topBar = null;
    private OfferDescription description = null;
    private ImageView separator = null;
    private ScrollTextView fullDescription = null;
    private Button proceed = null;
    private OfferwallBottomBar bottomBar = null;
    private LinearLayout offerDescriptionLayout = null;
    private OfferBasic offer = null;
    
    /**
     * Lets showProgressDialog keep at most one dialog here and lets dismissProgressDialog close
     * it; null means no dialog is held.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Each ScreenDependendSize is built with four candidate values; its size field is read by
     * setupLayouts and by OfferDescription after init has passed it to setScreensizes with the
     * device size.
     */
    private ScreenDependendSize topBarHeight = new ScreenDependendSize(35,40,40,40);
    private ScreenDependendSize bottomBarHeight = new ScreenDependendSize(30,35,35,35);
    private ScreenDependendSize proceedHeight = new ScreenDependendSize(35,40,40,50);
    private ScreenDependendSize proceedWidth = new ScreenDependendSize(140,160,200,200);
    private ScreenDependendSize iconSize = new ScreenDependendSize(60,80,100,120);
    private ScreenDependendSize proceedPadding = new ScreenDependendSize(10,10,10,10);
    private ScreenDependendSize descriptionPadding = new ScreenDependendSize(10,10,10,10);

    public OfferDescriptionLayout(Context context, DeviceScreenSize deviceSize)
    {
		super(context);
		// init must run before setupLayouts, which reads the size fields that init resolves, and
		// createViews must run before both later steps, which use the children it creates.
		init(context,deviceSize);
        createViews(context,deviceSize);
		setupLayouts();
		setupViews();
		
	}


    public void createViews(Context context, DeviceScreenSize deviceSize)
    {
        
        // Inner vertical column for the offer content; it sits between the top and bottom bars and
        // receives nearly all spare height.
        offerDescriptionLayout = new LinearLayout(context);
        offerDescriptionLayout.setId(ID_DESCRIPTION_LAYOUT);
        
        topBar = new OfferwallTopBar(context, deviceSize);
        topBar.setId(ID_TOPBAR);
        
        description = new OfferDescription(context);
        description.setId(ID_OFFER_DESCRIPTION);
        
        separator = new ImageView(context);
        separator.setId(ID_SEPARATOR);
        
        fullDescription = new ScrollTextView(context);
        fullDescription.setId(ID_FULL_MESSAGE);
        
        proceed = new Button(context);
        proceed.setId(ID_PROCEED);
        
        bottomBar = new OfferwallBottomBar(context, deviceSize);
        bottomBar.setId(ID_BOTTOMBAR);
        
        this.setOrientation(VERTICAL);

        // Children are added in display order from top to bottom, because both this layout and the
        // inner column are vertical.
        offerDescriptionLayout.setOrientation(VERTICAL);
        offerDescriptionLayout.addView(description);
        offerDescriptionLayout.addView(separator);
        offerDescriptionLayout.addView(fullDescription);
        offerDescriptionLayout.addView(proceed);
        
        addView(topBar);
        addView(offerDescriptionLayout);
        addView(bottomBar);
        
    }


    public void dismissProgressDialog()
    {
        // Nulling the field after dismiss lets a later showProgressDialog create a fresh dialog;
        // with no dialog held this does nothing.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    public void init(Context context, DeviceScreenSize deviceSize)
    {
        
        // Receives every size field used by this class and by OfferDescription, so each one is
        // resolved for the device before setupLayouts reads it.
        ScreenDependendSize.setScreensizes(deviceSize,bottomBarHeight,proceedHeight,proceedWidth,topBarHeight,iconSize,proceedPadding,descriptionPadding);
    }


    public void release()
    {
        // Children are released and their fields nulled one at a time; an exception skips every
        // remaining step, including removeAllViews, and is logged but not rethrown.
        try
        {
            if (description != null)
            {
                description.release();
                description = null;
            }
            
            if (proceed != null)
            {
                proceed.setBackgroundDrawable(null);
                proceed = null;
            }
            
            if (separator != null)
            {
                separator.setBackgroundDrawable(null);
                separator = null;
            }
            
            if (topBar != null)
            {
                topBar.release();
                topBar = null;
            }
            
            if (fullDescription != null)
            {
                // The WebView inside the scrolling text is released before the scroll view's own
                // children are removed.
                fullDescription.release();
                fullDescription.removeAllViews();
                fullDescription = null;
            }
            
            if (offerDescriptionLayout != null)
            {
                offerDescriptionLayout.removeAllViews();
                offerDescriptionLayout = null;
            }
            
            dismissProgressDialog();
            
            // Detaches the top bar, the content column and the bottom bar from this layout.
            removeAllViews();
        }
        catch (Exception e)
        {
            Log.d("OfferDescriptionLayout: Unexpected exception caught in release().");
            e.printStackTrace();
        }
    }
    

    public void setIcon(String url)
    {
        
        // After release has nulled the header this call does nothing.
        if (description != null)
        {
            description.setIcon(url);
        }
        
    }


    /**
     * Keeps the offer and copies its display name, short message and small icon url into the
     * header, and its full message into the scrolling HTML view. A null offer leaves everything
     * unchanged; an exception partway through leaves the fields already set in place and is
     * logged, not rethrown.
     */
    public void setOffer(OfferBasic offer)
    {
        try
        {
            if (offer != null)
            {
                this.offer = offer;
                description.setTitle(this.offer.getDisplayName());
                description.setShortDescription(this.offer.getShortConversionActionMessage());
                description.setIcon(this.offer.getSmallIconUrl());
                
                fullDescription.setText(this.offer.getFullConversionActionMessage());
            }
        }
        catch (Exception e)
        {
            Log.d("OfferDescriptionLayout: Unexpected exception caught in setOffer().");
            e.printStackTrace();
        }
    }


    public void setOnCloseListener(OnClickListener listener)
    {
        
        // The listener goes to the top bar; once release has nulled it, the call is ignored.
        if (topBar != null)
        {
            topBar.setCloseListener(listener);
        }
    }


    public void setOnProceedClicked(OnClickListener listener)
    {

        if (proceed != null)
        {
            proceed.setOnClickListener(listener);
        }
        
    }


    public void setupLayouts()
    {
        
        // The child weights in each layout add up to this sum: 0.1 + 99.8 + 0.1 = 100 for the
        // outer stack and 0.1 + 0.1 + 99.7 + 0.1 = 100 for the content column. Almost all spare
        // height therefore goes to the content column, and within it to the full description.
        this.setWeightSum(100);
        offerDescriptionLayout.setWeightSum(100);
        
        LayoutParams params;
        
        params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,(float) 0.1);
        params.setMargins(5, 5, 5, 5);
        description.setLayoutParams(params);
        
        params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,(float) 0.1);
        // The separator's top margin reuses the proceed padding so it keeps the same gap from the
        // header.
        params.setMargins(0, proceedPadding.size, 0, 0);
        separator.setLayoutParams(params);
        
        params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,(float) 99.7);
        params.setMargins(descriptionPadding.size, 0, descriptionPadding.size, 0);
        fullDescription.setLayoutParams(params);
        
        // The proceed button has a fixed device-dependent width and height, is centered
        // horizontally and has the proceed padding above and below.
        params = new LayoutParams(proceedWidth.size,proceedHeight.size,(float) 0.1);
        params.setMargins(0, proceedPadding.size, 0, proceedPadding.size);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        proceed.setLayoutParams(params);
        
        // Each bar takes its fixed device-dependent height plus a 0.1/100 share of any spare
        // height.
        params = new LayoutParams(LayoutParams.MATCH_PARENT,topBarHeight.size,(float) 0.1);
        topBar.setLayoutParams(params);
        
        params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,(float) 99.8);
        offerDescriptionLayout.setLayoutParams(params);
        
        params = new LayoutParams(LayoutParams.MATCH_PARENT,bottomBarHeight.size,(float) 0.1);
        bottomBar.setLayoutParams(params);
        
    }


    public void setupViews()
    {
        
        ThemeManager.setViewBackground(proceed, ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_PROCEED_BUTTON_BACKGROUND);
        
        // Under OriginalTheme the button keeps only its themed background and gets no text or text
        // color here; any other theme gets the localized label and the themed text color.
        if (! (ThemeManager.getTheme() instanceof OriginalTheme))
        {
            proceed.setText(StringsManager.getString(StringResources.OFFERWALL_OFFER_DESCRIPTION_PROCEED_BUTTON));
            proceed.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_PROCEED_BUTTON_TEXT_COLOR));
        }

        ThemeManager.setViewBackground(separator, ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_SEPARATOR);
        
        topBar.hideButton();
        
        // Sets the WebView's default font size, because the full description is rendered as HTML
        // rather than in a TextView.
        fullDescription.setTextSize(15);
        
        ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_BACKGROUND);
        
    }

    public void showProgressDialog()
    {
        
        // A second call while a dialog is held shows nothing new.
        if (progressDialog == null)
        {
            progressDialog = DialogManager.getInstance().showProgressDialog(getContext());
        }
    }
    
    
    /**
     * Scrollable wrapper around a WebView that renders the full description as HTML; getText
     * returns the last raw string given to setText, not the wrapped markup.
     */
    public class ScrollTextView extends ScrollView
    {

        private WebView textView = null;

        private String text;


        public ScrollTextView(Context context)
        {
            super(context);
            textView = new WebView(getContext());
            textView.getSettings().setJavaScriptEnabled(true);
            addView(textView);
        } // end ctor()


        public String getText()
        {
            return text;
        } // end getText()


        public void release()
        {
            try
            {
                textView.destroyDrawingCache();

                // The WebView is removed from its parent first, so it is no longer in the view
                // hierarchy when destroy runs; any failure is logged and ignored.
                if (textView.getParent() != null)
                {
                    ((ViewGroup) textView.getParent()).removeView(textView);
                }

                textView.destroy();
            }
            catch (Exception e)
            {
                Log.e("Exception caught while releasing web view");
            } // end try
        } // end release()


        public void setText(final String text)
        {
            // The text is embedded as is inside html tags and then a gray font tag, so any markup
            // in the offer message is rendered; for example "Hi" becomes <font
            // color='gray'><html>Hi</html></font>.
            final String normal = "<html>" + text + "</html>";
            final String mCustomHtmlData = "<font color='gray'>" + normal + "</font>";
            this.text = text;

            // Color 0 is fully transparent, so the panel's themed background shows through the
            // text.
            textView.setBackgroundColor(0);
            // Loads the wrapped markup as UTF-8 HTML with no base URL and no history URL.
            textView.loadDataWithBaseURL(null, mCustomHtmlData, "text/html", "utf-8", null);
        } // end setText()


        public void setTextSize(final int size)
        {
            textView.getSettings().setDefaultFontSize(size);
        } // end setTextSize()
    } // end class ScrollTextView


    /**
     * Header row with the icon at the left, vertically centered, and the bold title and the short
     * message stacked to its right.
     */
    public class OfferDescription extends RelativeLayout
    {
        
        private CustomImageView icon = null;
        private TextView title = null;
        private TextView shortDescription = null;

        
        public OfferDescription(Context context)
        {

            super(context);
            
            init();
            createViews(context);
            setupLayouts();
            setupViews();
        }


        private void createViews(Context context)
        {
            
            icon = new CustomImageView(context);
            title = new TextView(context);
            shortDescription = new TextView(context);
            
            icon.setId(ID_DESCRIPTION_ICON);
            title.setId(ID_DESCRIPTION_TITLE);
            shortDescription.setId(ID_DESCRIPTION_SHORT);
            
            addView(icon);
            addView(title);
            addView(shortDescription);
            
        }


        private void init()
        {
            
        }


        private void setupLayouts()
        {
            
            LayoutParams params = new LayoutParams(iconSize.size, iconSize.size);
            params.addRule(CENTER_VERTICAL);
            params.addRule(ALIGN_PARENT_LEFT);
            icon.setLayoutParams(params);
            
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.setMargins(descriptionPadding.size, 0, descriptionPadding.size, 0);
            // RIGHT_OF and BELOW refer to the ids set in createViews; the short message sits below
            // the title and both sit right of the icon.
            params.addRule(RIGHT_OF, ID_DESCRIPTION_ICON);
            params.addRule(ALIGN_PARENT_TOP);
            title.setLayoutParams(params);
            
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.setMargins(descriptionPadding.size, descriptionPadding.size, descriptionPadding.size, 0);
            params.addRule(RIGHT_OF, ID_DESCRIPTION_ICON);
            params.addRule(BELOW, ID_DESCRIPTION_TITLE);
            shortDescription.setLayoutParams(params);
            
        }


        private void setupViews()
        {
            
            title.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_OFFER_TITLE_TEXT_COLOR));
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextSize(18);
            
            shortDescription.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_SHORT_MESSAGE_TEXT_COLOR));
            shortDescription.setTextSize(15);
            
        }


        /**
         * Only removes the three child views; the fields still point to them, so the setters keep
         * acting on detached views.
         */
        public void release()
        {
            
            try
            {
                removeAllViews();
            }
            catch (Exception e)
            {
                Log.d("OfferDescriptionLayout: Unexpected exception caught in OfferDescription.release().");
                e.printStackTrace();
            }
        }


        /**
         * CustomImageView is given the url and handles loading the image from the network.
         */
        public void setIcon(String url)
        {
            icon.setImageFromInternet(url);
            
        }


        public void setShortDescription(String s)
        {
            shortDescription.setText(s);
            
        }


        public void setTitle(String s)
        {
            title.setText(s);
            
        }
        
    }
    
}
