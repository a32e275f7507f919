/*
 * Filled by Gson from the schedule: the group and activity pair that CPECompletionHandler matches,
 * the conversion key it keeps, and display data holding a message and a toast time.
 */
package com.igaworks.adbrixtracersdk.model;

/**
 * A conversion completed when this app records the activity group/activity.
 */
public class Engagement {
	private int conversionKey;
	private String group;
	private String activity;
	private DisplayData displayData;

	public int getConversionKey() {
		return conversionKey;
	}

	public String getGroup() {
		return group;
	}

	public String getActivity() {
		return activity;
	}

	public DisplayData getDisplayData() {
		return displayData;
	}

	/**
	 * Gson sets these fields from JSON keys of the same names, and absent keys leave null or 0.
	 */
	public static class DisplayData {
		private String completeMessage;
		private long completeToastMSec;

		public String getCompleteMessage() {
			return completeMessage;
		}

		public long getCompleteToastMSec() {
			return completeToastMSec;
		}
	}
}
