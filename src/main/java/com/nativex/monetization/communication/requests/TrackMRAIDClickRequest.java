/*
 * Sends a POST that tracks a rich-media click for a session and offer, with the body built by
 * MonetizationJsonRequestManager. The constructor installs its own completion listener on the base
 * request. The overridden setListener stores the caller's listener separately, so the internal
 * listener stays in place and forwards to it. Two flags gate sendRequest: requestIsExecuting
 * blocks a second dispatch while one is in flight, and successful blocks any further dispatch once
 * a reply contains SUCCESS.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Log;
import com.nativex.common.OnRequestCompletedListener;
import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.common.Utilities;
import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.communication.responses.TrackMRAIDClickResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.mraid.MRAIDLogger;

public class TrackMRAIDClickRequest extends Request {

	private boolean successful;
	private boolean requestIsExecuting;
	private String sessionId;
	private String offerId;
	private OnRequestCompletedListener userListener;
	
	public TrackMRAIDClickRequest(String sessionId, String offerId) {
		successful = false;
		requestIsExecuting = false;
		this.setRequestType("Track RichMedia Click");
		this.setHttpAction(HTTP_ACTION.POST);
		this.setUrl(ServerConfig.applyConfiguration("Richmedia/TrackUrlRiderect/"));
		this.sessionId = sessionId;
		this.offerId = offerId;
		// superclass OnRequestCompletedListener
		super.setListener(new OnRequestCompletedListener() {
			
			@Override
			public void requestCompleted(boolean success, Response response) {
				// Success is judged from the reply text, not from the success argument; a null
				// response leaves the flag false, so a later sendRequest can try again.
				successful = (response != null && response.getResponse().contains("SUCCESS"));
				requestIsExecuting = false;
				try{
					if(userListener != null){
						userListener.requestCompleted(success, response);
					}
				}
				catch(Exception e){
		            Log.e("TrackRichMediaVideoRequest failed to execute the request listener", e);
				}
			}
		});
    }
	
	@Override
	public void generateRequest() {
		setRequest(MonetizationJsonRequestManager.generateTrackMRAIDClickRequest(sessionId, offerId));
	}

	@Override
	public Response generateResponse() {
		return new TrackMRAIDClickResponse();
	}
	
	public void sendRequest(){
		if (!requestIsExecuting) {
			if(shouldExecute()){
				requestIsExecuting = true;
				AsyncTaskManager.getInstance().executeImmediate(this);
			}
		}
	}
	
	@Override
	public void setListener(OnRequestCompletedListener userListener){
		this.userListener = userListener;
	}

	/**
	 * The checks run in order, so an already successful request is reported as such before any
	 * missing id is; an empty session or offer id blocks every send.
	 */
	@Override
	public boolean shouldExecute() {
		if(successful == true) {
			MRAIDLogger.d(getRequestType() + " already executed");
			return false;
		}
		else if(Utilities.stringIsEmpty(sessionId)) {
			MRAIDLogger.d(getRequestType() + " failed - no session");
			return false;
		} else if (Utilities.stringIsEmpty(offerId)) {
			MRAIDLogger.d(getRequestType() + " failed - no offer id");
			return false;
		} else {
			return true;
		}
	}
}
