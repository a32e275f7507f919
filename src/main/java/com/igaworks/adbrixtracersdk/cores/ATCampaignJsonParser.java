/*
 * Parsing takes two steps: the constructor only parses the string, and
 * AnalyzeCampaignActivityResponse fills the fields. Until that call the getters return defaults
 * (null list and strings, false, 0).
 */
package com.igaworks.adbrixtracersdk.cores;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the event complete response: Result, CampaignActivity (keys), IsPopUp, Title, Message,
 * MaxStep and CurrentStep.
 */
public class ATCampaignJsonParser {
	private JSONObject json;
	private boolean result;
	private List<String> campaignActivity;
	private boolean isPopUp;
	private String title;
	private String message;
	private int maxStep;
	private int currentStep;

	public ATCampaignJsonParser(String json) throws JSONException {
		this.json = new JSONObject(json);
	}

	public void AnalyzeCampaignActivityResponse() throws JSONException {
		// Result is required: if it is missing, a JSONException is thrown before any later field
		// is set.
		result = json.getBoolean("Result");
		campaignActivity = new ArrayList<String>();
		// A missing CampaignActivity gives an empty list, not null.
		JSONArray array = json.optJSONArray("CampaignActivity");
		for (int i = 0; array != null && i < array.length(); i++)
			campaignActivity.add(array.getString(i));
		isPopUp = json.optBoolean("IsPopUp");
		// For missing keys the opt getters give "", false and 0.
		title = json.optString("Title");
		message = json.optString("Message");
		maxStep = json.optInt("MaxStep");
		currentStep = json.optInt("CurrentStep");
	}

	public boolean getResult() {
		return result;
	}

	public List<String> getCampaignActivity() {
		return campaignActivity;
	}

	public boolean getIsPopUp() {
		return isPopUp;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getMaxStep() {
		return maxStep;
	}

	public int getCurrentStep() {
		return currentStep;
	}
}
