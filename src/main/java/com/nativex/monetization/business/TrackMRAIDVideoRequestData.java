/*
 * Gson-serializable body carrying an offer id, a session id and a list of video entries, each
 * pairing a video URL with a progress value under the Videos, VideoUrl and Progress keys. The list
 * is created lazily by setVideoProgress, so it stays null until the first entry is added.
 */
package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrackMRAIDVideoRequestData {

	@SerializedName("OfferId")
	private String offerId;
	
	@SerializedName("SessionId")
	private String sessionId;
	
	@SerializedName("Videos")
	private List<VideoStructure> videos;
	
	protected class VideoStructure {
		@SerializedName("Progress")
		private Float progress;
		
		@SerializedName("VideoUrl")
		private String videoUrl;
		
		public VideoStructure(Float progress, String videoUrl) {
			this.progress = progress;
			this.videoUrl = videoUrl;
		}
		
		public Float getProgress() {
			return progress;
		}
		
		public String getVideoUrl() {
			return videoUrl;
		}
		
		public void setProgress(Float progress) {
			this.progress = progress;
		}
		
		public void setVideoUrl(String videoUrl) {
			this.videoUrl = videoUrl;
		}
	}

	public String getOfferId() {
		return offerId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	/**
	 * Appends rather than replaces: two calls with the same url add two separate entries, each
	 * keeping its own progress.
	 */
	public void setVideoProgress(String url, float progress) {
		if (videos == null) {
			videos = new ArrayList<VideoStructure>();
		}
		VideoStructure s = new VideoStructure(progress, url);
		videos.add(s);
	}

}
