// Stand-in for an AdColony rewarded video ad in a zone: a configured zone shows the stand-in ad screen,
// any other finds no fill.
package com.jirbo.adcolony;

import standin.AdActivity;

public class AdColonyV4VCAd extends AdColonyAd {

	private final String zoneId;
	private AdColonyAdListener listener;

	public AdColonyV4VCAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener adListener) {
		listener = adListener;
		return this;
	}

	public int getAvailableViews() {
		return AdColony.zones.contains(zoneId) ? 1 : 0;
	}

	public void show() {
		if (getAvailableViews() == 0) {
			noFill = true;
			listener.onAdColonyAdAttemptFinished(this);
			return;
		}
		AdColony.report("show zone " + zoneId);
		listener.onAdColonyAdStarted(this);
		AdActivity.show(AdColony.activity, "AdColony video " + zoneId, new Runnable() {
			@Override
			public void run() {
				shown = true;
				for (AdColonyV4VCListener rewardListener : AdColony.rewardListeners) {
					rewardListener.onAdColonyV4VCReward(new AdColonyV4VCReward(true, 1));
				}
				listener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
			}
		});
	}
}
