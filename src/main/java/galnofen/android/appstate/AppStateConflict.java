package galnofen.android.appstate;

import java.util.Date;

import org.json.JSONObject;

import galnofen.android.extensions.AppStateModule;

/**
 * A server copy of an owner's app state that another device made and that differs from the state
 * here; the app settles it with replace or restore.
 */
public class AppStateConflict {

	private final AppStateModule module;
	private final String owner;
	private final JSONObject copy;

	public AppStateConflict(AppStateModule module, String owner, JSONObject copy) {
		this.module = module;
		this.owner = owner;
		this.copy = copy;
	}

	/** Replaces the server copy with the state here. */
	public void replace() {
		module.backup(owner);
	}

	/** Takes the server copy in place of the state here. */
	public void restore() {
		module.restore(owner, getData());
	}

	public String getDeviceName() {
		return copy.optString("deviceName");
	}

	public boolean hasData() {
		// Only the exact text "{}" counts as empty. A copy with no data key gives "", which counts
		// as having data.
		return !getData().equals("{}");
	}

	public Date getLastModified() {
		// A missing lastModified gives the epoch, 0 ms.
		return new Date(copy.optLong("lastModified"));
	}

	/** The names and their data, as a JSON object. */
	public String getData() {
		return copy.optString("data");
	}

}
