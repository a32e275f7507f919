/*
 * Fetches non-reward ad content (banners and interstitials) from the ad server and turns it into
 * views, launched activities or stored data, keeping results and listeners in static fields. Each
 * create call checks for a session and a network connection, builds a GetFeaturedOffer URL, and
 * starts an HttpThread that downloads the response on a background thread. HttpThread posts a
 * message to a Handler made on the calling thread, so the success and failure callbacks run there.
 * Each handled outcome then clears the shared listeners and context. Stored interstitials are
 * shown later by showPendingInterstitial.
 */
package com.nativex.monetization.nonreward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nativex.advertiser.NetworkConnectionManager;
import com.nativex.common.Log;
import com.nativex.common.ServerConfig;
import com.nativex.common.Utilities;
import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.BannerCreated;
import com.nativex.monetization.listeners.OnInterstitialDownloadComplete;
import com.nativex.monetization.listeners.OnInterstitialDownloadCompleteUnity;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.manager.SharedPreferenceManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NonRewardManager
{
    /**
     * Message codes sent from the download thread to the handler; each is distinct. The success
     * code picked at request time selects the handler branch and, through failListeners, which
     * listener hears a failure.
     */
    private static final int MSG_BANNER_SUCCESS = 342332;
    private static final int MSG_INTERSTITIAL_SUCCESS_SHOW = 32133;
    private static final int MSG_INTERSTITIAL_SUCCESS_STORE = 3424332;
    private static final int MSG_BANNER_SUCCESS_SHOW = 3424222;
    private static final int MSG_FAIL = 663242;

    public static final String TYPE_BANNER = "Banner";
    public static final String TYPE_INTERSTITIAL = "Interstitial";
    public static final String EXTRA_URL = "url";

    /**
     * Theme ids sent as ThemeId in the request URL; -1 is sent as is until a setter changes it.
     */
    private static int interstitialTheme = -1;
    private static int bannerTheme = -1;
    private static OfferFull featuredOffer = null;
    /**
     * Cached banner: while it is set, createBanner hands it out without a new request, until
     * destroyBanner clears it.
     */
    private static NonRewardBanner bannerInstance = null;
    /**
     * Interstitial view supplied for a Unity request; interstitialSuccess reuses it or creates
     * one, and clean or a failed createInterstitial resets it.
     */
    private static Interstitial unityInterstitial = null;

    /**
     * Listeners for the request in flight; each create call overwrites them and clean clears them,
     * so only the latest caller is notified.
     */
    private static BannerCreated bannerListener;
    private static OnInterstitialDownloadComplete interstitialListener;
    /**
     * Read by HttpThread.run, which builds a DefaultHttpClient when this is null and sets it back
     * to null when the request ends.
     */
    private static HttpClient client = null;
    
    /**
     * Same as the three-argument form with show set to true, so the banner is marked loaded.
     */
    public static boolean createBanner(Context context, BannerCreated listener)
    {
    	return createBanner(context, listener, true);
    }
    
    /**
     * Returns false only when the request cannot be started. True means either a cached banner was
     * handed out or a download began, with the result arriving later through the listener.
     */
    public static boolean createBanner(Context context, BannerCreated listener, boolean show)
    {
    	boolean result = true;
    	
        // A cached banner short-circuits the request, and the listener is called right away with
        // it.
        if(bannerInstance != null)
        {
            if(listener != null)
                listener.bannerCreated(bannerInstance);
        }
        else
        {
            if(SessionManager.hasSession() && NetworkConnectionManager.getInstance(context).isConnected())
            {
                // Stored only when a request starts, because the handler reads this static field
                // when the download finishes.
                bannerListener = listener;
                // show chooses the success code: true leads to bannerSuccess(true), false to
                // bannerSuccess(false).
                new HttpThread(generateUrl(SessionManager.getSessionId(), TYPE_BANNER, bannerTheme),
                        show ? MSG_BANNER_SUCCESS_SHOW : MSG_BANNER_SUCCESS, context, false);
            }
            else
            {
                result = false;
                // On the failure path a session is requested, the listener gets null, and the
                // failure is reported for the banner type.
                SessionManager.createSession();
                if(listener != null)
                    listener.bannerCreated(null);
                // call actionFailed since no banner was created
                SDKResultManager.actionFailed(SDKResult.TYPE_NON_REWARD_BANNER);
            }
        }
        
        return result;
    }
    
    /**
     * Non-Unity form: the response is either shown right away (show true) or stored for
     * showPendingInterstitial (show false).
     */
    public static boolean createInterstitial(Context context, OnInterstitialDownloadComplete listener, boolean show)
    {
    	return createInterstitial(context, listener, show, false);
    }

    /**
     * Returns true only when the download started; otherwise the listener gets
     * downloadComplete(false) at once and the failure is reported.
     */
    public static boolean createInterstitial(Context context, OnInterstitialDownloadComplete listener, boolean show, boolean fromUnity)
    {
        boolean result = false;

        // Stored before the checks so the failure branch below can notify it and then clear it.
        interstitialListener = listener;

        if(NetworkConnectionManager.getInstance(context).isConnected() && SessionManager.hasSession())
        {
            new HttpThread(generateUrl(SessionManager.getSessionId(), TYPE_INTERSTITIAL, interstitialTheme),
                    show ? MSG_INTERSTITIAL_SUCCESS_SHOW : MSG_INTERSTITIAL_SUCCESS_STORE, context, fromUnity);
            result = true;
        }
        else
        {
        	SessionManager.createSession();
        	if(interstitialListener != null)
        	{
        		interstitialListener.downloadComplete(false);
                interstitialListener = null;
            }
            unityInterstitial = null;

            SDKResultManager.actionFailed(SDKResult.TYPE_INTERSTITIAL);
        }

        return result;
    }
    
	/**
	 * The given view is stored before the request so interstitialSuccess loads into it instead of
	 * creating a new one; show is forced true and the Unity flag is set.
	 */
	public static boolean createInterstitialUnity(Context context, OnInterstitialDownloadCompleteUnity listener, Interstitial unityInterstitial)
    {
		NonRewardManager.unityInterstitial = unityInterstitial;
		
    	return createInterstitial(context, listener, true, true);
    }

    /**
     * Destroys and forgets the cached banner, so the next createBanner downloads a new one; does
     * nothing when none is cached.
     */
    public static void destroyBanner()
    {
    	if(bannerInstance != null)
    	{
	    	bannerInstance.destroy();
	    	bannerInstance = null;
    	}
    }

    /**
     * Builds the relative endpoint path and returns what ServerConfig.applyConfiguration makes of
     * it. For session "abc", ad unit "Banner" and theme -1 the path is
     * MaapApi/GetFeaturedOffer.aspx?SessionId=abc&AdUnitId=Banner&ThemeId=-1. Values are appended
     * without URL encoding.
     */
    private static String generateUrl(String sessionId, String adUnit, int adUnitSettingsId)
    {
        String url = null;
        StringBuilder sb = new StringBuilder();

        sb.append("MaapApi/GetFeaturedOffer.aspx?SessionId=");
        sb.append(sessionId);
        sb.append("&AdUnitId=");
        sb.append(adUnit);
        sb.append("&ThemeId=");
        sb.append(adUnitSettingsId);
		
        String endPointPath = sb.toString();
        url = ServerConfig.applyConfiguration(endPointPath);
        
        Log.i("NonRewardManager: generated url = " + url);

        return url;
    }

    public static NonRewardBanner getBanner()
    {
    	return bannerInstance;
    }

    public static int getBannerTheme()
    {
        return bannerTheme;
    }

    public static OfferFull getFeaturedOffer()
    {
        return featuredOffer;
    }

    public static int getInterstitialTheme()
    {
        return interstitialTheme;
    }

    public static void setBannerTheme(int theme)
    {
        bannerTheme = theme;
    }

    public static void setFeaturedOffer(OfferFull offer)
    {
        featuredOffer = offer;
    }

    /**
     * Changing the interstitial theme also drops any stored interstitial, so
     * showPendingInterstitial will not show content fetched under the old theme. The clear is
     * skipped when no shared context is set.
     */
    public static void setInterstitialTheme(int theme)
    {
        interstitialTheme = theme;
        if(MonetizationSharedDataManager.getContext() != null)
                new SharedPreferenceManager(MonetizationSharedDataManager.getContext()).clearInterstitialData();
    }

    public static void showFeaturedOffer(final Context context)
    {
    	ServerRequestManager.getInstance().getNonRewardFeaturedOffer(context);
    }

    /**
     * Shows an interstitial saved by storeInterstitial. Returns true only when both the URL and
     * the body were stored and the activity start did not throw; every other case reports an
     * interstitial failure.
     */
    public static boolean showPendingInterstitial(Context context)
    {
        boolean result = false;
        
        try
        {
            SharedPreferenceManager prefManager = new SharedPreferenceManager();
            String url = prefManager.loadInterstitialUrl(); 
            String data = prefManager.loadInterstitialBody();

            if(url != null && data != null)
            {
                ActivityManager.startNonRewardInterstitial(context, url, data);
                // Cleared after starting, so the same stored interstitial is shown at most once.
                prefManager.clearInterstitialData();

                result = true;
            }
            else
            {
                Log.w("NonRewardManager: No interstitial data stored.");
            }
        }
        catch (Exception ex)
        {
            Log.e("NonRewardManager: Exception caught in showPendingInterstitial", ex);
        }

        if(!result)
            SDKResultManager.actionFailed(SDKResult.TYPE_INTERSTITIAL);

        return result;
    }

    /**
     * Runnable that downloads one ad response and dispatches the outcome. The constructor must run
     * on a thread with a Looper, since the no-argument Handler binds to the current thread's
     * Looper and all callbacks run there.
     */
    private static class HttpThread implements Runnable
    {
        private String url;
        private String htmlData;
        private Context context;
        private Handler handler;
        private int handlerMessage;
        private boolean unity = false;
        
        HttpThread(String url, int successMessage, Context context, boolean unity)
        {
        	this(url, successMessage, context, true, unity);
        }
        
        /**
         * The Handler is made before the thread starts so run can post to it; with start false
         * nothing is fetched until run is called elsewhere.
         */
        HttpThread(String url, int successMessage, Context context, boolean start, boolean unity)
        {
            _createHandler();

            this.url = url;
            this.context = context;
            this.handlerMessage = successMessage;
            this.unity = unity;
            
            if(start)
                new Thread(this).start();
        }

    	@SuppressLint("HandlerLeak")
		private void _createHandler()
    	{
            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    switch(msg.what)
                    {
                        case MSG_BANNER_SUCCESS:
                            bannerSuccess(false);
                            break;

                        case MSG_INTERSTITIAL_SUCCESS_SHOW:
                            interstitialSuccess();
                            break;

                        // Unity requests go to interstitialSuccess rather than being stored, so a
                        // Unity request with show false still loads the view.
                        case MSG_INTERSTITIAL_SUCCESS_STORE:
                            if(unity)
                            	interstitialSuccess();
                            else
                            	storeInterstitial();
                            break;
                            
                        case MSG_BANNER_SUCCESS_SHOW:
                            bannerSuccess(true);
                            break;

                        case MSG_FAIL:
                            failListeners();
                            clean();
                            break;
                    }
                }

                // Switches on the success code chosen for this request, not on the incoming
                // message. A banner request therefore tells the banner listener and an
                // interstitial request tells the interstitial listener; an unknown code reports
                // TYPE_INVALID instead.
                private void failListeners()
                {
                    switch(handlerMessage)
                    {
                        case MSG_BANNER_SUCCESS:
                        case MSG_BANNER_SUCCESS_SHOW:
                            if(bannerListener != null)
                                bannerListener.bannerCreated(null);
                            break;
                            
                        case MSG_INTERSTITIAL_SUCCESS_SHOW:
                        case MSG_INTERSTITIAL_SUCCESS_STORE:
                            if(interstitialListener != null)
                                interstitialListener.downloadComplete(false);
                            break;

                        default:
                            SDKResultManager.actionFailed(SDKResult.TYPE_INVALID);
                            break;
                    }
                }
            };
    	}

		/**
		 * The banner is only built and cached when a listener is waiting; with no listener the
		 * downloaded HTML is dropped. load becomes the banner's loaded flag, true for requests
		 * made with show.
		 */
		private void bannerSuccess(boolean load)
        {
            try
            {
                if (bannerListener != null)
                {
                    // Create the new banner's view
                    NonRewardBanner banner = new NonRewardBanner(context);
                    // The request URL is the base URL, so relative links and resources in the HTML
                    // resolve against the ad server address.
                    banner.loadDataWithBaseURL(url, htmlData, "text/html", "UTF-8", null);
                    
                    banner.setLoaded(load);

                    bannerInstance = banner;
                    bannerListener.bannerCreated(banner);
                }

                clean();
            }
            catch (Exception ex)
            {
                Log.e("NonRewardManager: Exception caught in bannerSuccess", ex);
                SDKResultManager.actionFailed(SDKResult.TYPE_NON_REWARD_BANNER);
            }
        }

        /**
         * Drops the context and handler and clears the static listeners and Unity view; because
         * those fields are static, this clears whatever the most recent create call stored.
         */
        private void clean()
        {
            context = null;
            handler = null;
            bannerListener = null;
            interstitialListener = null;
            unityInterstitial = null;
        }

        /**
         * Unity requests load the HTML into the stored or a new Interstitial and hand it to the
         * listener, which must be the Unity listener type for anything to happen. Other requests
         * start the interstitial activity directly and then report success.
         */
        private void interstitialSuccess()
        {
            try
            {
            	if(unity)
            	{
            		if (interstitialListener != null && interstitialListener instanceof OnInterstitialDownloadCompleteUnity )
            		{
            			if(unityInterstitial == null)
            				unityInterstitial = new Interstitial(context);
            			
            			unityInterstitial.setProcessSDKEvents(true);
            			unityInterstitial.loadDataWithBaseURL(url, htmlData, "text/html", "UTF-8", null);
            			((OnInterstitialDownloadCompleteUnity)interstitialListener).downloadCompleteUnity(unityInterstitial);
                    }
            	}
            	else
            	{
                    ActivityManager.startNonRewardInterstitial(context, url, htmlData);
	                if (interstitialListener != null)
	                	interstitialListener.downloadComplete(true);
            	}
                clean();
            }
            catch (Exception ex)
            {
                Log.e("NonRewardManager: Exception caught in interstitialSuccess", ex);
                SDKResultManager.actionFailed(SDKResult.TYPE_INTERSTITIAL);
            }
        }

        /**
         * Saves the URL and HTML in shared preferences for showPendingInterstitial and reports a
         * successful download without showing anything.
         */
        private void storeInterstitial()
        {
            try
            {
                new SharedPreferenceManager().storeInterstitial(url, htmlData);
                if(interstitialListener != null)
                    interstitialListener.downloadComplete(true);

                clean();
            }
            catch(Exception ex)
            {
                Log.e("NonRewardManager: Exception caught in storeInterstitial", ex);
                SDKResultManager.actionFailed(SDKResult.TYPE_INTERSTITIAL);
            }
        }

        /**
         * Runs on the background thread. A status of 400 or more, a text/plain body, an unknown
         * content type or any exception leads to MSG_FAIL; only a text/html body leads to the
         * request's success code.
         */
        public void run()
        {
            Header[] headers;
            String contentType = null;
            HttpClient client = NonRewardManager.client;

            try
            {
                if(client == null)
                    client = new DefaultHttpClient();

                // make http request to server and check the return status
                HttpGet httpGet = new HttpGet(url);
                client.getParams().setParameter("http.useragent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");
                HttpResponse response = client.execute(httpGet);

                // For example, a 404 is logged with its body and fails, while a 200 goes on to the
                // content-type check.
                if(response.getStatusLine().getStatusCode() >= 400)
                {
                    Log.e("HttpThread: Error while downloading the Banner content. Status code " + response.getStatusLine().getStatusCode());
                    Log.e("HttpThread: Content - " + Utilities.convertStreamToString(response.getEntity().getContent()));
                    handler.sendEmptyMessage(MSG_FAIL);
                    return;
                }

                headers = response.getAllHeaders();  // Get all headers

                for(Header header : headers)
                {
                    // Header names are case-insensitive. If the header is missing, contentType
                    // stays null and the check below throws, which the catch turns into MSG_FAIL.
                    if(header.getName().equalsIgnoreCase("Content-Type"))    // Get the content type header
                    {
                        contentType = header.getValue();
                        break;
                    }
                }  // end: get all headers

                // Validate content type header
                if(contentType.contains("text/plain"))
                {
                    // The checks use contains, so a header such as "text/plain; charset=utf-8"
                    // still matches; plain text is logged and treated as a failure.
                    Log.e("HttpThread: The content is plain text.");
                    Log.i("HttpThread: content - " + Utilities.convertStreamToString(response.getEntity().getContent()));
                    handler.sendEmptyMessage(MSG_FAIL);
                    return;
                }
                else if(contentType.contains("text/html"))
                {
                    HttpEntity entity = response.getEntity();
                    // htmlData must be filled before the message is sent, because the handler's
                    // success methods read it.
                    htmlData = Utilities.convertStreamToString(entity.getContent());
                    handler.sendEmptyMessage(handlerMessage);
                    entity.consumeContent();
                    
                    Log.i("HttpThread: The content is html.");
                    Log.i("HttpThread: content - " + htmlData);
                    return;
                }
                else
                {
                    Log.e("HttpThread: The content is in invalid format. " + contentType);
                    handler.sendEmptyMessage(MSG_FAIL);
                    return;
                }
            }
            catch(Exception ex)
            {
                Log.e("HttpThread: URL: " + url);
                Log.e("HttpThread: Unexpected exception caught while trying to download Banner content", ex);
                // The handler may already be null if clean ran after an earlier message from this
                // request, so the failure is only posted while it still exists.
                if(handler != null)
                    handler.sendEmptyMessage(MSG_FAIL);
            }
            finally
            {
                // The shared client is reset after every request, success or failure, so the next
                // download builds a fresh client unless the field is set again.
                NonRewardManager.client = null;
            }
        }
    }

}
