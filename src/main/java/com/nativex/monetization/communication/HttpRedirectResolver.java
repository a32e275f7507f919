package com.nativex.monetization.communication;

import android.net.Uri;
import android.os.AsyncTask;

import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * simple class allowing asynchronously get url for redirect locations
 *
 */
public class HttpRedirectResolver extends AsyncTask<Uri, Integer, Uri>{

	//we store test client as static because for test it should be not created but retrieved
	private static HttpClient testClient;
	
	//client should not handle redirect, it will just get the header of the redirect location
    private final HttpClient client;

    private final String userAgent;

    private OnTaskCompletedListener taskCompletedListener = null;
    
    public static final String USER_AGENT_HEADER = "User-Agent";
    public static final String LOCATION_HEADER = "location";
    
    /** A constant value for the rtsp protocol. */
	public static final String RTSP_PROTOCOL = "rtsp";
	
	/** A constant value for the rtsp port. */
	public static final int RTSP_PORT = 554;
    

   /**
    * @param taskCompletedListener The OnTaskCompletedListener to get the result of the url should be used
    */
   public HttpRedirectResolver(final OnTaskCompletedListener taskCompletedListener){
        this(null,taskCompletedListener);
    }

   /**
    * @param userAgent user agent string to set the in the "User-Agent" header of the request for redirect. if null, wont be used
    * @param taskCompletedListener The OnTaskCompletedlistener to get the result of the url should be used
    */
   public HttpRedirectResolver(String userAgent, final OnTaskCompletedListener taskCompletedListener){
        this.userAgent=userAgent;
        this.taskCompletedListener = taskCompletedListener;

        // first, check test client
        if(testClient != null){
            client = testClient;
        }
        else {
            client = new DefaultHttpClient();
        }
        
     // Register the rtsp handler for streaming
 		SchemeRegistry schemeRegistry = client.getConnectionManager().getSchemeRegistry();
 		// Registering rtsp lets the client accept rtsp Uris. getRedirectLocation returns before
 		// sending any request for them, so an rtsp Uri ends the redirect chain.
 		Scheme rtspScheme = new Scheme(RTSP_PROTOCOL,
 				new PlainSocketFactory(), RTSP_PORT);
 		schemeRegistry.register(rtspScheme);

    }

    /**
     * Sends one HEAD request and returns its location header parsed as a Uri, resolved against
     * the requested one when relative, or null when there is no such header. Only one hop is
     * followed per call.
     */
    private Uri getRedirectLocation(final Uri uri) throws URISyntaxException, IOException
    {
    	//if we have rtsp protocol we shouldn't send a http request
		if(uri.getScheme().equals(RTSP_PROTOCOL)){
			return null;
		}

        Uri redirectLocation = null;
        final HttpHead head = new HttpHead(uri.toString());
        if(userAgent != null){
            head.setHeader(USER_AGENT_HEADER, userAgent);
        }

        //disable redirect handling so we can read the location header ourselves
        HttpClientParams.setRedirecting(head.getParams(), false);
        final HttpResponse response;
        // Any response with a location header counts as a redirect, whatever its status code.
        response = client.execute(head);
        final Header locationHeader=response.getFirstHeader(LOCATION_HEADER);
        if(locationHeader!=null){
            final String locationValue=locationHeader.getValue();
            redirectLocation = Uri.parse(locationValue);
            if(redirectLocation.isRelative()){
                redirectLocation = Uri.parse(new URI(uri.toString()).resolve(locationValue).toString());
            }
        }
        return redirectLocation;
    }
    
	/**
	 * Follows redirects until a response has no location header and returns the last Uri reached.
	 * There is no hop limit, so a redirect loop only ends on cancel or on an error.
	 */
	@Override
	protected Uri doInBackground(Uri... params) {
		// Empty params give a null result. More than one uri throws instead of handling only the
		// first.
		if(params.length == 0){
            return null;
        }
		else if(params.length > 1){
            throw new IllegalStateException("only one uri can be processed at a time");
        }

        Uri finalUri = params[0];
        Uri current = params[0];

        while (current != null){
			if(isCancelled()){
                return null;
            }
            try {
                current = getRedirectLocation(current);

                if(current != null)
                {
                    finalUri = current;
                }
				} catch(Exception e){
                // On failure the Uri that could not be resolved is returned, not the last one
                // resolved, so a network error still gives the caller a usable Uri.
                Log.w("COould not get redirect for uri: " + current, e);
                return current;
				}
			}
		
		// A cancel during the last hop still gives null rather than a partial result.
		if(isCancelled()){
            finalUri = null;
        }
		return finalUri;
	}
	
	/**
	 * The listener gets the result as a String, or null when nothing was resolved or the task was
	 * cancelled. Exceptions thrown by the listener are swallowed here.
	 */
	@Override
	protected void onPostExecute(Uri resultUrl) {
		try
        {
            if (taskCompletedListener != null)
            {
                if (resultUrl == null)
                    taskCompletedListener.onTaskCompleted(null);
                else
                    taskCompletedListener.onTaskCompleted(resultUrl.toString());
            }
        }
        catch (Exception e)
        {

        }
        super.onPostExecute(resultUrl);
	}
}
