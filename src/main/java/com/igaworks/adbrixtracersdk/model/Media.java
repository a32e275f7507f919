/*
 * Holds the dialog's texts, theme and reward icon URL from the schedule. Only language and theme
 * can be replaced.
 */
package com.igaworks.adbrixtracersdk.model;

public class Media {
	private Language language;
	private Theme theme;
	private String rewardIcon;

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public Theme getTheme() {
		return theme;
	}

	public void setTheme(Theme theme) {
		this.theme = theme;
	}

	public String getRewardIcon() {
		return rewardIcon;
	}
}
