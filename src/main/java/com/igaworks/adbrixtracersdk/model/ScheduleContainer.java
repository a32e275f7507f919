package com.igaworks.adbrixtracersdk.model;

import java.util.List;

/**
 * The campaign schedule as the server sends it, with the checksum that identifies its version.
 */
public class ScheduleContainer {
	/**
	 * A response without a schedule is checked against this to decide whether the stored copy can
	 * be used.
	 */
	private String checksum;
	private Schedule schedule;

	public String getCheckSum() {
		return checksum;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public static class Schedule {
		private Media media;
		private List<Promotion> promotions;
		private List<Engagement> engagements;

		public Media getMedia() {
			return media;
		}

		public List<Promotion> getPromotions() {
			return promotions;
		}

		public List<Engagement> getEngagements() {
			return engagements;
		}
	}
}
