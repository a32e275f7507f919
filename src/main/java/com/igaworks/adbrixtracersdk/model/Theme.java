/*
 * Strings filled by Gson from the schedule's media, each returned as parsed. The first ten fields
 * hold image URLs for the dialog's buttons, arrows and check marks, and the last three hold
 * background colours for the one-step units.
 */
package com.igaworks.adbrixtracersdk.model;

/**
 * The promotion dialog's image URLs and colours.
 */
public class Theme {
	private String circlePlayBtn;
	private String closeBtn;
	private String missionCheckOff;
	private String missionCheckOn;
	private String playBtnAreaBG;
	private String selectedAppArrow;
	private String slideLeftBtn;
	private String slideRightBtn;
	private String squarePlayBtn;
	private String stepArrow;
	/**
	 * The colours arrive as strings, and this class does not parse them.
	 */
	private String firstUnitBGColorForOneStep;
	private String secondUnitBGColorForOneStep;
	private String rewardUnitBGColorForOneStep;

	public String getCirclePlayBtn() {
		return circlePlayBtn;
	}

	public String getCloseBtn() {
		return closeBtn;
	}

	public String getMissionCheckOff() {
		return missionCheckOff;
	}

	public String getMissionCheckOn() {
		return missionCheckOn;
	}

	public String getPlayBtnAreaBG() {
		return playBtnAreaBG;
	}

	public String getSelectedAppArrow() {
		return selectedAppArrow;
	}

	public String getSlideLeftBtn() {
		return slideLeftBtn;
	}

	public String getSlideRightBtn() {
		return slideRightBtn;
	}

	public String getSquarePlayBtn() {
		return squarePlayBtn;
	}

	public String getStepArrow() {
		return stepArrow;
	}

	public String getFirstUnitBGColorForOneStep() {
		return firstUnitBGColorForOneStep;
	}

	public String getSecondUnitBGColorForOneStep() {
		return secondUnitBGColorForOneStep;
	}

	public String getRewardUnitBGColorForOneStep() {
		return rewardUnitBGColorForOneStep;
	}
}
