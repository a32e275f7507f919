/*
 * Filled by Gson. Its display holds the title, a click URL with a market flag, slide image URLs
 * with their resource key, an icon URL and the step rewards.
 */
package com.igaworks.adbrixtracersdk.model;

import java.util.List;

/**
 * A campaign promoted in the ad spaces named by spaceKeys.
 */
public class Promotion {
	private int campaignKey;
	private String targetAppScheme;
	/**
	 * PromotionHandler treats a null list as matching no ad space.
	 */
	private List<String> spaceKeys;
	private Display display;

	public int getCampaignKey() {
		return campaignKey;
	}

	public String getTargetAppScheme() {
		return targetAppScheme;
	}

	public List<String> getSpaceKeys() {
		return spaceKeys;
	}

	public Display getDisplay() {
		return display;
	}

	public static class Display {
		private String title;
		private String clickUrl;
		private boolean isMarketUrl;
		private Slide slide;
		private Icon icon;
		private List<StepRewardModel> stepReward;

		public String getTitle() {
			return title;
		}

		public String getClickUrl() {
			return clickUrl;
		}

		/**
		 * The getter name follows the field isMarketUrl, which gives isIsMarketUrl.
		 */
		public boolean isIsMarketUrl() {
			return isMarketUrl;
		}

		public Slide getSlide() {
			return slide;
		}

		public Icon getIcon() {
			return icon;
		}

		public List<StepRewardModel> getStepReward() {
			return stepReward;
		}
	}

	public static class Slide {
		private List<String> resource;
		private int resourceKey;

		/**
		 * Slide image URLs, which PlaceDetailsLayout shows in list order and wraps around.
		 */
		public List<String> getResource() {
			return resource;
		}

		public int getResourceKey() {
			return resourceKey;
		}
	}

	public static class Icon {
		private String resource;

		public String getResource() {
			return resource;
		}
	}
}
