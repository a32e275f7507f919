/*
 * Adds a second callback, which receives the Interstitial itself, to the boolean one.
 */
package com.nativex.monetization.listeners;

import com.nativex.monetization.nonreward.Interstitial;

public interface OnInterstitialDownloadCompleteUnity extends OnInterstitialDownloadComplete {
	public void downloadCompleteUnity(Interstitial view);
}
