package galnofen.android.takeover;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.GalnofenException;

import org.json.JSONObject;

/**
 * The event a takeover was asked for, with the app's cargo. isFirst/isLast tell whether the
 * network now tried is the first and the last of those that may serve it.
 */
public class TakeoverEvent {

	private final String event;
	private final JSONObject cargo;
	private final Activity activity;
	private final List<GalnofenException> exceptions = new ArrayList<GalnofenException>();
	/**
	 * True until setAttempt is called, so an event tried by one network alone counts as both first
	 * and last.
	 */
	private boolean first = true;
	private boolean last = true;

	public TakeoverEvent(String event, JSONObject cargo, Activity activity) {
		this.event = event;
		this.cargo = cargo;
		this.activity = activity;
	}

	public String getEvent() {
		return event;
	}

	public JSONObject getCargo() {
		return cargo;
	}

	public Activity getActivity() {
		return activity;
	}

	public boolean isFirst() {
		return first;
	}

	public boolean isLast() {
		return last;
	}

	/** attempt counts from 0 among the given number of attempts. */
	public void setAttempt(int attempt, int attempts) {
		first = attempt == 0;
		// With 3 attempts, attempt 0 is first and 2 is last; an attempt past the end also counts
		// as last.
		last = attempt >= attempts - 1;
	}

	/** Keeps what went wrong on the way. */
	public void addException(GalnofenException exception) {
		exceptions.add(exception);
	}

}
