package com.nativex.monetization.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.nativex.common.Log;
import com.nativex.monetization.business.CVOParams;
import com.nativex.monetization.interfaces.OnWebOfferwallEvent;
import com.nativex.monetization.listeners.OnWebViewProgressChanged;
import com.nativex.monetization.manager.ActivityManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WebOfferwallWebView extends WebView
{
	private OnWebViewProgressChanged onProgressChanged;

	private List<CustomUrlScheme> customUrlSchemes;
	private String offerwallUrl;
	/**
	 * Each scheme is matched by substring, and the first match in setupCustomUrlSchemes order
	 * wins.
	 */
	private static interface CustomUrlScheme
	{
		/**
		 * The string that identifies the scheme
		 *
		 */
		public String getUrlString();

		/**
		 * Do the actions required for this scheme
		 *
		 * @param url
		 * @param context
		 */
		public void doAction(String url, Context context);

		/**
		 * Market Url
		 */
		class Market implements CustomUrlScheme
		{
			/**
			 * Market, MarketUrl, GooglePlayUrl and ComplexVideoOffer take a copy of the action
			 * type when they are built; setActionType builds them anew.
			 */
			private Integer actionType = 0;
			
			/**
			 * Construct the market scheme indicating the action type causing this scheme invocation
			 * @param actionType
			 */
			public Market(Integer actionType)
			{
				this.actionType = actionType;
			}
			
			@Override
			public String getUrlString()
			{
				return "market://";
			}

			@Override
			public void doAction(String url, Context context)
			{
				ActivityManager.moveToMarket(context, url,actionType);
			}
		}

		/**
		 * Market Url
		 */
		class MarketUrl implements CustomUrlScheme
		{
			private Integer actionType = 0;
			
			/**
			 * Construct the market scheme indicating the action type causing this scheme invocation
			 * @param actionType
			 */
			public MarketUrl(Integer actionType)
			{
				this.actionType = actionType;
			}
			
			@Override
			public String getUrlString()
			{
				return "http://market.android.com/details?id=";
			}

			@Override
			public void doAction(String url, Context context)
			{
				ActivityManager.moveToMarket(context, url,actionType);
			}
		}

		/**
		 * Google Play Url
		 */
		class GooglePlayUrl implements CustomUrlScheme
		{
			private Integer actionType = 0;
			/**
			 * Construct the market scheme indicating the action type causing this scheme invocation
			 * @param actionType
			 */
			public GooglePlayUrl(Integer actionType)
			{
				this.actionType = actionType;
			}
			@Override
			public String getUrlString()
			{
				return "https://play.google.com/";
			}

			@Override
			public void doAction(String url, Context context)
			{
				ActivityManager.moveToMarket(context, url,actionType);
			}
		}
		
		/**
		 * Close the WebOfferwall
		 *
		 */
		class CloseOfferwall implements CustomUrlScheme
		{
			@Override
			public String getUrlString()
			{
				return "webview:dismissView";
			}

			@Override
			public void doAction(String url, Context context)
			{
				Log.w("Should close the WebOFferwall");
				// listener is static, so the most recently set listener, from whichever instance
				// set it, receives the close event.
				if (listener != null)
				{
					listener.closeOfferwall();
				}
			}
		}
		
		/**
		 * Open send feedback
		 *
		 */
		class SendFeedback implements CustomUrlScheme
		{
			@Override
			public String getUrlString()
			{
				return "webview:sendFeedback";
			}

			@Override
			public void doAction(String url, Context context)
			{
				Log.w("Should send Feedback");
				if (listener != null)
				{
					listener.sendFeedback();
				}
			}
		}
		
		/**
		 * Custom scheme for complex video offers
		 */
		class ComplexVideoOffer implements CustomUrlScheme
		{
			private String urlScheme = "complexvideo://";
			private Integer actionType = 0;
			
			public ComplexVideoOffer(Integer actionType)
			{
				this.actionType = actionType;
			}
			
			@Override
			public String getUrlString()
			{
				return urlScheme;
			}

			@Override
			public void doAction(String url, Context context)
			{
				CVOParams parameters;
				//use gson for this
				try
				{
					// Everything after the scheme prefix is parsed as JSON into CVOParams.
					// Malformed JSON is logged and the URL is treated as handled.
					String data = url.replace(urlScheme, "");
					parameters = new Gson().fromJson(data, CVOParams.class);
				}
				catch (Exception e)
				{
					Log.e("WebOfferwallWebView: Exception caught while deserializing ComplexVideoOffer params",e);
					return;
				}

				if (parameters == null)
				{
					Log.e("WebOfferwallWebView: ComplexVideoOffer params must not be null");
					return;
				}
				else if (parameters.isComplete())
				{
					ActivityManager.startComplexVideoOfferActivity(context, parameters.getVideoUrl(), parameters.getActionUrl(), parameters.getSelectedCurrencyId(), 
							parameters.getOfferId(), actionType);
				}
			}
			
		}
	}
	
	private static OnWebOfferwallEvent listener;
	
	
	/**
	 * Create the custom chrome view client
	 *
	 */
	private class CustomChromeViewClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			if (onProgressChanged != null)
			{
				onProgressChanged.progressChanged(view, newProgress);
			}
		}
	}

	
	/**
	 * Custom WebView which intercepts custom URL schemes
	 *
	 */
	private class CustomWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean retVal = false;
			
			Log.d("CustomWebView url: " + url);
			
			try
			{
				
				try
				{
					// Links on the same host as the offerwall load inside the WebView. A malformed
					// URL, or a null offerwallUrl, falls through to scheme matching.
					URL urlHost = new URL(url); 
					URL webOfferwallHost = new URL(offerwallUrl);

					Log.d("WebOfferwallHost: urlHost -> " + urlHost.getHost() 
							+ "\t" + "offerwallHost -> " + webOfferwallHost.getHost());

					if (urlHost.getHost().equals(webOfferwallHost.getHost()))
						return false;
				}
				catch (MalformedURLException e)
				{
					// ignore and continue
				}
				

				// Custom loading!
				for (CustomUrlScheme scheme : customUrlSchemes)
				{
					if (url.contains(scheme.getUrlString()))
					{
						scheme.doAction(url, view.getContext());
						retVal = true;
						break;
					}
				}

				if (!retVal)
				{
					// Any other URL, on a foreign host and matching no scheme, is handed to the
					// market handler with the current action type.
					ActivityManager.moveToMarket(view.getContext(), url,actionType);
					retVal = true;
				}
			}
			catch (Exception e)
			{
				Log.e("WebOfferwallWebView: Exception caught in shouldOverrideUrlLoading",e);
				// If a handler throws, false is returned and the WebView loads the URL itself.
				retVal = false;
			}

			return retVal;
		}
	}

	/**
	 * Handle the action type
	 */
	private Integer actionType = 0;
			
	public WebOfferwallWebView(Context context)
	{
		super(context);
		init();
	}

	public WebOfferwallWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public WebOfferwallWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Initialize the WebView
	 */
	private void init()
	{
		// The client must be installed before any load so that custom schemes are intercepted from
		// the first page onward.
		this.setWebViewClient(new CustomWebViewClient());
		this.setWebChromeClient(new CustomChromeViewClient());
		this.getSettings().setJavaScriptEnabled(true);
		setupCustomUrlSchemes();

		this.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// With no cache, every reload fetches the offerwall fresh from the server.
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * Create the list of custom url schemes
	 */
	private void setupCustomUrlSchemes()
	{
		customUrlSchemes = new ArrayList<CustomUrlScheme>();
		customUrlSchemes.add(new CustomUrlScheme.Market(actionType));
		customUrlSchemes.add(new CustomUrlScheme.MarketUrl(actionType));
		customUrlSchemes.add(new CustomUrlScheme.GooglePlayUrl(actionType));
		customUrlSchemes.add(new CustomUrlScheme.CloseOfferwall());
		customUrlSchemes.add(new CustomUrlScheme.SendFeedback());
		customUrlSchemes.add(new CustomUrlScheme.ComplexVideoOffer(actionType));
	}

	/**
	 * Check if the provided url is the main offerwall url
	 *
	 * @param url
	 * @return true if the url equals the offerwall url
	 */
	private boolean isMainOfferwallUrl(String url)
	{
		return url.equals(offerwallUrl);
	}

	/**
	 * Load the original offerwall
	 */
	private void loadOfferwall()
	{
		this.clearView();
		this.loadUrl(offerwallUrl);
		Log.d("OfferwallUrl: "+offerwallUrl);
	}

	/**
	 * Despite its name, this method performs the navigation itself and reports whether it did. It
	 * walks back past consecutive duplicate entries to the first different URL.
	 */
	@Override
	public boolean canGoBack()
	{
		boolean canGoBack = false;
		
		WebBackForwardList history = copyBackForwardList();
		if ((history  != null) && (history.getSize() > 0))
		{
			int currentIndex = history.getCurrentIndex();
			WebHistoryItem currentItem = history.getCurrentItem();
			
			// When the current page is the main offerwall, it reports false, so back leaves the
			// offerwall.
			if (!isMainOfferwallUrl(currentItem.getUrl()))
			{
				for (int i = currentIndex; i > 0; i--)
				{
					String currentUrl = history.getItemAtIndex(i).getUrl();
					String historyUrl = history.getItemAtIndex(i - 1).getUrl();

					Log.d("WebOfferwallView: currentUrl = " + currentUrl + "; historyUrl = " + historyUrl);
					
					// Check if the urls are different - if so, go back to the previous page
					if (!currentUrl.equals(historyUrl))
					{
						// if the previous is the main offerwall, reload the original url
						if (isMainOfferwallUrl(historyUrl))
						{
							loadOfferwall();
						} else
						{
							// The offset is negative. For example, with currentIndex 5 and the
							// first different URL at index 2, i is 3 and the view moves back 2 - 5
							// = -3 steps.
							goBackOrForward((i - 1) - currentIndex);
						}
						Log.d("WebOfferwallView: different urls - going back " + ((i - 1) - currentIndex) + " steps");
						canGoBack = true;
						break;
					}
				}
			}
		}

		
		return canGoBack;
	}
	
	@Override
	public void destroy()
	{
		try
		{
			this.destroyDrawingCache();
			// The view is detached from its parent before super.destroy(). Any exception is only
			// logged.
			if (this.getParent() != null)
			{
				((ViewGroup) this.getParent()).removeView(this);
			}
			super.destroy();
		} catch (Exception e)
		{
			Log.e("Exception caught while releasing web view");
		}
	}
	
	/**
	 * To be called when the activity resumes - reloads the offerwall
	 */
	public void onActivityResume()
	{
		loadOfferwall();
	}

	/**
	 * Set the action type causing the offerwall to be loaded
	 * @param actionType the action type
	 */
	public void setActionType(Integer actionType)
	{
		this.actionType = actionType;
		setupCustomUrlSchemes();
	}

	/**
	 * Set the OfferwallUrl
	 * 
	 * @param url
	 */
	public void setOfferwallUrl(String url)
	{
		// Only http and https URLs are accepted. Anything else is ignored silently and the
		// previous value is kept.
		if (url != null && (url.startsWith("http://") || url.startsWith("https://")))
		{
			offerwallUrl = url;
		}
	}
	
	/**
	 * Set the listener when the OfferwallUrl is close
	 * 
	 * @param listener
	 */
	public void setOnCloseOfferwall(OnWebOfferwallEvent listener)
	{
		WebOfferwallWebView.listener = listener;
	}
	
	/**
	 * Set the listener when the WebView reports a progress update
	 *
	 * @param listener
	 */
	public void setOnProgressChangedListener(OnWebViewProgressChanged listener)
	{
		this.onProgressChanged = listener;
	}
}
