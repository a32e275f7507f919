package com.nativex.advertiser;

/**
 * The app's listener for the advertiser calls, kept in AdvertiserSharedData.
 */
public interface AdvertiserListener {
}
