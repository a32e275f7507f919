/*
 * Callback told, through one boolean, whether a download succeeded.
 */
package com.nativex.monetization.listeners;

public interface OnInterstitialDownloadComplete {
	public void downloadComplete(boolean success);
}
