/*
 * A plain holder of dialog strings, filled by Gson from the schedule's media. Each getter returns
 * its field as parsed, or null when the key is absent.
 */
package com.igaworks.adbrixtracersdk.model;

/**
 * The promotion dialog's texts.
 */
public class Language {
	private String mission;
	private String isComplete;
	/**
	 * Gson maps by field name, so renaming a field stops it from being filled.
	 */
	private String firstUnitForOneStep;
	private String rewardUnitForOneStep;
	private String alreadyParticipated;
	private String unknownError;
	private String canNotParticipate;
	private String anotherAppParticipate;

	public String getMission() {
		return mission;
	}

	public String getIsComplete() {
		return isComplete;
	}

	public String getFirstUnitForOneStep() {
		return firstUnitForOneStep;
	}

	public String getRewardUnitForOneStep() {
		return rewardUnitForOneStep;
	}

	public String getAlreadyParticipated() {
		return alreadyParticipated;
	}

	public String getUnknownError() {
		return unknownError;
	}

	public String getCanNotParticipate() {
		return canNotParticipate;
	}

	public String getAnotherAppParticipate() {
		return anotherAppParticipate;
	}
}
