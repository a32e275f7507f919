package com.igaworks.adbrixtracersdk.model;

/**
 * One step of a campaign: done when its conversion is complete, paying reward.
 */
public class StepRewardModel {
	private String name;
	private int reward;
	private int conversionKey;
	private boolean complete;

	public String getName() {
		return name;
	}

	public int getReward() {
		return reward;
	}

	public int getConversionKey() {
		return conversionKey;
	}

	public boolean isComplete() {
		return complete;
	}

	/**
	 * complete is the only field with a setter, so a step can be marked done after parsing.
	 */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}
}
