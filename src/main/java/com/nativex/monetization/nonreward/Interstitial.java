package com.nativex.monetization.nonreward;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nativex.common.Log;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.util.SupportMailData;

import java.util.Map;

public class Interstitial extends NonRewardWebView {
	/**
	 * Basic listener to fire at dismiss. Provides acting view.
	 *
	 */
	public interface OnDismiss {
		public void onDismiss(WebView view);
	}
	
	/**
	 *  Basic listener to fire at exiting client application. Provides acting view.
	 */
	public interface OnProceed {
		public void onProceed(WebView view);
	}
	
	private OnDismiss listener = null;
	private OnProceed onProceedListener = null;
	private boolean processSDKEvents = false;
	
	/**
	 * Zero means no colour was chosen, giving a fully transparent background.
	 */
	private int backgroundColor = 0;
	
	public Interstitial(Context context)
	{
		super(context);
		init();
	}
	
	/**
	 * backgroundColor is set before init(), so the first makeTransparent call uses it.
	 */
	public Interstitial(Context context, int bkColor) {
		super(context);
		backgroundColor = bkColor;
		init();
	}

	public Interstitial(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public Interstitial(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		type = SDKResult.TYPE_INTERSTITIAL;
		
		makeTransparent();
	}
	
	private void makeTransparent()
	{
		if (backgroundColor == 0)
		{
			setBackgroundColor(0);
			// Also replaces the background drawable so nothing opaque remains behind the
			// transparent colour.
			setBackgroundDrawable(new ColorDrawable(0));
		}
		else 
		{
			setBackgroundColor(backgroundColor);
		}
	}
	
	// Fires dismiss/proceed events for links clicked inside the interstitial
	private class InterstitialWebViewClient extends CustomWebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean success = true;
			
			// Dismiss command sent by the interstitial content
			if (url.startsWith("webview:dismissView") || url.startsWith("w3imaap:dismissView"))
			{
				// SDK events are reported only when setProcessSDKEvents(true) was called;
				// listeners fire regardless.
				if (processSDKEvents)
				{
					SDKResultManager.actionComplete(SDKResult.TYPE_INTERSTITIAL);				
				}
				if(listener != null)
					listener.onDismiss(view);				
			}
			else if (url.startsWith("webview:sendFeedback"))
			{
				new SupportMailData().sendEmail(getContext());
			}
			else
			{
				// Any other link leaves the application. Notify user.
				if (processSDKEvents)
				{
					SDKResultManager.userLeavesApp(SDKResult.TYPE_INTERSTITIAL);
				}
				if (onProceedListener != null)
				{			
					onProceedListener.onProceed(view);
				}
				// The result for dismiss and feedback links is always true, so the WebView never
				// loads them itself.
				success = super.shouldOverrideUrlLoading(view, url);
			}
			
			return success;
		}
	}
	
	@Override
	protected void _setWebViewClient()
	{
		setWebViewClient(new InterstitialWebViewClient());
	}
	
	@Override
	public void destroy()
	{
		// Only the dismiss listener is cleared; onProceedListener keeps its reference.
		listener = null;
		
		try
		{
			destroyDrawingCache();
			if (getParent() != null)
			{
				((ViewGroup)getParent()).removeView(this);
			}
			super.destroy();
		}
		catch (Exception e)
		{
			Log.e("Exception caught while releasing web view");
		}
	}
	
	@Override
	public void loadData(String data, String mimeType, String encoding)
	{
		super.loadData(data, mimeType, encoding);
		
		// Reapplied after every load, since loading content can reset the WebView background.
		makeTransparent();
	}
	
	@Override
	public void loadDataWithBaseURL(String url, String data, String mimeType, String encoding, String history)
	{
		super.loadDataWithBaseURL(url, data, mimeType, encoding, history);
		
		makeTransparent();
	}
	
	@Override
	public void loadUrl(String url)
	{
		super.loadUrl(url);
		
		makeTransparent();
	}
	
	@Override
	public void loadUrl(String url, Map<String, String> headers)
	{
		super.loadUrl(url, headers);
		
		makeTransparent();
	}
	
	public void setInterstitialBackgroundColor(int color) 
	{
		// Takes effect only at the next load, when makeTransparent runs again.
		backgroundColor = color;
	}
	
	/**
	 * Sets listener for dismiss event.
	 * @param listener
	 */
	public void setOnDismissListener(OnDismiss listener) {
		this.listener = listener;
	}
	
	/**
	 * Sets listener for proceed event.
	 * @param listener
	 */
	public void setOnProceedListener(OnProceed listener)
	{
		onProceedListener = listener;
	}
	
	/**
	 * Sets whether SDK should handle action complete and leaving application events automatically.
	 * @param notifyClient If true, SDK will notify client upon SDK events.
	 * If false, action complete and leaving application events must be handled manually.
	 */
	public void setProcessSDKEvents(boolean notifyClient)
	{
		processSDKEvents = notifyClient;
	}
}
