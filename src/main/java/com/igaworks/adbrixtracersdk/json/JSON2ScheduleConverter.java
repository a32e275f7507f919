package com.igaworks.adbrixtracersdk.json;

import android.content.Context;

import com.google.gson.Gson;
import com.igaworks.adbrixtracersdk.db.ScheduleDAO;
import com.igaworks.adbrixtracersdk.model.ParticipationProgressResponseModel;
import com.igaworks.adbrixtracersdk.model.ScheduleContainer;

import org.json.JSONObject;

public class JSON2ScheduleConverter {
	/**
	 * A schedule response carries the schedule's checksum and the schedule, which is null when it is
	 * unchanged since the checksum sent; then the stored copy is used. A new schedule is stored.
	 */
	public static ScheduleContainer json2ScheduleV2(Context context, String json) throws Exception {
		JSONObject response = new JSONObject(json);
		// getBoolean throws a JSONException when Result is missing.
		if (!response.getBoolean("Result"))
			throw new Exception("schedule refused");
		if (response.isNull("schedule")) {
			ScheduleContainer stored = ScheduleDAO.getInstance().getSchedule(context);
			// The stored copy is returned only when its checksum equals the one in this response.
			if (stored == null || !response.getString("checksum").equals(stored.getCheckSum()))
				throw new Exception("no stored schedule with checksum " + response.getString("checksum"));
			return stored;
		}
		// The whole response is stored, so ScheduleDAO.getSchedule parses it the same way as the
		// line below.
		ScheduleDAO.getInstance().saveSchedule(context, json);
		return new Gson().fromJson(json, ScheduleContainer.class);
	}

	public static ParticipationProgressResponseModel json2ParticipationProgressModel(String json) throws Exception {
		// Gson leaves fields absent from the JSON at their defaults: false, 0 or null.
		return new Gson().fromJson(json, ParticipationProgressResponseModel.class);
	}
}
