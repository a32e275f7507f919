package com.nativex.monetization.listeners;

import com.nativex.monetization.nonreward.NonRewardBanner;

/**
 * Told once a banner load ends, whether or not a banner came.
 */
public interface BannerCreated {
	/**
	 * @param banner the loaded banner, or null when none could be loaded
	 */
	public void bannerCreated(NonRewardBanner banner);
}
