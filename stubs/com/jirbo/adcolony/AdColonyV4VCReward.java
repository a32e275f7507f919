// Stand-in for an AdColony reward: one per video watched to the end.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {

	private final boolean success;
	private final int amount;

	AdColonyV4VCReward(boolean success, int amount) {
		this.success = success;
		this.amount = amount;
	}

	public boolean success() {
		return success;
	}

	public int amount() {
		return amount;
	}
}
