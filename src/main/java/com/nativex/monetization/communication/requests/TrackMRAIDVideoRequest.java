/*
 * Tracks video progress for one rich-media offer and session. Callers feed progress through
 * update, which keeps the highest value seen for each video URL in videosProgress. Once a video
 * passes 95, it is sent at once in its own request and the URL is marked -1, so it is not tracked
 * again. sendRequest posts the map through MonetizationJsonRequestManager. It is gated by an
 * in-flight flag and by a flag set once a reply contains SUCCESS. The caller's listener is kept
 * apart from the internal listener installed on the base request.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Log;
import com.nativex.common.OnRequestCompletedListener;
import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.common.Utilities;
import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.communication.responses.TrackMRAIDVideoResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.mraid.MRAIDLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TrackMRAIDVideoRequest extends Request {

	private boolean successful;
	private boolean requestIsExecuting;
	private String sessionId;
	private String offerId;
	// videosProgress: For each Video Url we hold the last updated progress, this value is set to -1 if tracked update was sent 
	private Map<String,Float> videosProgress;
	private OnRequestCompletedListener userListener;
	
	public TrackMRAIDVideoRequest(String sessionId, String offerId) {
		successful = false;
		requestIsExecuting = false;
		this.setRequestType("Track RichMedia Video");
		this.setHttpAction(HTTP_ACTION.POST);
		this.setUrl(ServerConfig.applyConfiguration("Richmedia/TrackVideo"));
		this.sessionId = sessionId;
		this.offerId = offerId;
		videosProgress = new HashMap<String, Float>();
		// superclass OnRequestCompletedListener
		super.setListener(new OnRequestCompletedListener() {

			@Override
			public void requestCompleted(boolean success, Response response) {
				requestIsExecuting = false;
				successful = (response != null && response
						.getResponse().contains("SUCCESS"));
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

	private void sendVideoFinishedRequest(final String url, final float progress) {
		// The finished video goes in a fresh request holding only that URL, so it is not blocked
		// by this instance's in-flight or success flags.
		TrackMRAIDVideoRequest lastRequest = new TrackMRAIDVideoRequest(sessionId, offerId);
		lastRequest.videosProgress.put(url, progress);
		lastRequest.setListener(new OnRequestCompletedListener() {
			@Override
			public void requestCompleted(boolean success, Response response) {
				// if server response is positive, everything is fine
				if(success && response != null && response.getResponse().contains("SUCCESS")) {
					MRAIDLogger.d(getRequestType() + " successful");
				} else { // else add back it back to the list of videos so that it gets send again next time
					MRAIDLogger.d(getRequestType() + " failed");
					// Writes the progress back into this instance's map over the -1 marker, so a
					// later sendRequest on this instance reports it again.
					videosProgress.put(url, progress);
				}
			}
		});
		lastRequest.sendRequest();
	}
	
	@Override
	public void generateRequest() {
		setRequest(MonetizationJsonRequestManager
				.generateTrackMRAIDVideoRequest(sessionId, offerId,
						videosProgress));
	}

	@Override
	public Response generateResponse() {
		return new TrackMRAIDVideoResponse();
	}

	public synchronized void sendRequest() {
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

	@Override
	public boolean shouldExecute() {
		if (successful == true) {
			MRAIDLogger.d(getRequestType() + " already executed");
			return false;
		} else if (Utilities.stringIsEmpty(sessionId)) {
			MRAIDLogger.d(getRequestType() + " failed - no session");
			return false;
		} else if (Utilities.stringIsEmpty(offerId)) {
			MRAIDLogger.d(getRequestType() + " failed - no offer id");
			return false;
		} else {
			// at least one video must still have a progress that was not yet tracked
			Iterator<Float> iterator = videosProgress.values().iterator();
			while (iterator.hasNext()) {
				Float value = iterator.next();
				// Entries at -1 were already sent in their own request, so an empty map, or one
				// holding only such markers, blocks the send.
				if (value != null && value >= 0) {
					return true;
				}
			}
			MRAIDLogger.d(getRequestType() + "failed - no videos to track");
			return false;
		}
	}

	public void update(String url, float progress) {
		// Negative input is ignored, which also keeps callers from writing the -1 sent marker
		// through this method.
		if(progress < 0) {
			return;
		}
		Float v = videosProgress.get(url);
		// A stored -1 means the finished request was already issued for this URL, so any further
		// progress for it is dropped.
		if (v != null && v < 0) { // update not needed
			return;
		}
		// send request for finished videos only
		if (progress > 95) {
			MRAIDLogger.i("Tracking video progress -> " + progress + "%");
			sendVideoFinishedRequest(url, progress);
			// Example: update(u, 97) sends a separate request carrying 97 and then stores -1, so a
			// later update(u, 99) returns early.
			videosProgress.put(url, -1f);
		} else {
			// Example: with 40 stored, update(u, 30) is ignored and update(u, 60) stores 60; an
			// unseen URL compares against 0, so update(u, 0) stores nothing.
			float previousProgress = (v == null) ? 0f : v;
			// only update if current progress is bigger than the last one
			if(previousProgress < progress){
				MRAIDLogger.i("Updating video progress -> " + progress + "%");
				videosProgress.put(url, progress);
			}
		}
	}
}
