/*
 * A plain holder for the app id, name, package and publisher user id;
 * MonetizationManager.initialize stores it in MonetizationSharedDataManager for the rest of the
 * SDK to read.
 */
package com.nativex.monetization;

/**
 * What the app tells the SDK about itself at initialize.
 */
public class ApplicationInputs {

	/**
	 * Stays 0 if never set, since an int field cannot be absent.
	 */
	private int appId;
	private String applicationName;
	private String packageName;
	private String publisherUserId;

	public int getAppId() {
		return appId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPublisherUserId() {
		return publisherUserId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPublisherUserId(String publisherUserId) {
		this.publisherUserId = publisherUserId;
	}
}
