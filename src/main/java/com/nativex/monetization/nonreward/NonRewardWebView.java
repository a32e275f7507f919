/*
 * WebView for non-reward ads with JavaScript on and a fixed user agent. Its client intercepts
 * every navigation: instead of loading a clicked URL, it passes the URL and the view's type to
 * ActivityManager.moveToMarket and reports that the user is leaving the app.
 */
package com.nativex.monetization.nonreward;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nativex.common.Log;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.SDKResultManager;

public class NonRewardWebView extends WebView
{
    /**
     * Ad type passed to the market redirect and to the leave-app report; stays 0 unless setType is
     * called.
     */
    protected int type = 0;

    public NonRewardWebView(Context context)
    {
        super(context);
        init();
    }

    public NonRewardWebView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        init();
    }

    public NonRewardWebView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init()
    {
        _setWebViewClient();
        getSettings().setJavaScriptEnabled(true); // Enable JavaScript
        getSettings().setUserAgentString("Apache-HttpClient/UNAVAILABLE (java 1.4)");
    }

    /**
     * Protected so subclasses can install a different client; init calls it during construction.
     */
    protected void _setWebViewClient()
    {
        setWebViewClient(new CustomWebViewClient());
    }

    /**
     * The Integer is unboxed, so passing null throws a NullPointerException.
     */
    public void setType(Integer type)
    {
        this.type = type;
    }

    protected class CustomWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.i("NonRewardWebView: Intercepted url - " + url);

            ActivityManager.moveToMarket(getContext(), url, type);
            SDKResultManager.userLeavesApp(type);

            // Returning true stops the WebView from loading the URL itself.
            return true;    // override the load request
        }
    }
}
