package com.nativex.advertiser;

import com.google.gson.annotations.SerializedName;

/**
 * Response data for the apprunv2 api
 */
public class AppWasRunV2ResponseData {

	/**
	 * These JSON keys must match the server response; renaming a key silently leaves the field
	 * null.
	 */
	@SerializedName("IsFirstRun")
	private Boolean newDevice;
	
	@SerializedName("AdvertiserSessionId")
	private String advertiserSessionId;
	
	@SerializedName("W3iDeviceId")
	private Long deviceId;
	
	@SerializedName("ExternalTrackingTimeout")
	private Long externalTrackingTimeout;
	
	@SerializedName("MediaBuyConversionUrl")
	private String mediaBuyURL;

	/**
	 * @return the advertiserSessionId
	 */
	public String getAdvertiserSessionId() {
		return advertiserSessionId;
	}

	
	/**
	 * @return the deviceId
	 */
	public Long getDeviceId() {
		return deviceId;
	}

	/**
	 * @return the externalTrackingTimeout
	 */
	public Long getExternalTrackingTimeout() {
		return externalTrackingTimeout;
	}

	/**
	 * @return the mediaBuyURL
	 */
	public String getMediaBuyURL() {
		return mediaBuyURL;
	}

	/**
	 * @return the newDevice
	 */
	public Boolean isNewDevice() {
		// This may return null when the response omits IsFirstRun, so unboxing it directly can
		// throw.
		return newDevice;
	}

	/**
	 * @param advertiserSessionId the advertiserSessionId to set
	 */
	public void setAdvertiserSessionId(String advertiserSessionId) {
		this.advertiserSessionId = advertiserSessionId;
	}


	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @param externalTrackingTimeout the externalTrackingTimeout to set
	 */
	public void setExternalTrackingTimeout(Long externalTrackingTimeout) {
		this.externalTrackingTimeout = externalTrackingTimeout;
	}

	/**
	 * @param mediaBuyURL the mediaBuyURL to set
	 */
	public void setMediaBuyURL(String mediaBuyURL) {
		this.mediaBuyURL = mediaBuyURL;
	}

	/**
	 * @param newDevice the newDevice to set
	 */
	public void setNewDevice(Boolean newDevice) {
		this.newDevice = newDevice;
	}
}
