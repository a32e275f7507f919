package com.igaworks.adbrixtracersdk.model;

import java.util.List;

/**
 * The user's progress in one campaign: the completed steps, or a result code when the user can't
 * take part.
 */
public class ParticipationProgressResponseModel {
	private boolean result;
	private int resultCode;
	/**
	 * Null when the response has no data, as Gson leaves it.
	 */
	private List<ParticipationProgressModel> data;

	public boolean isResult() {
		return result;
	}

	public int getResultCode() {
		return resultCode;
	}

	public List<ParticipationProgressModel> getData() {
		return data;
	}
}
