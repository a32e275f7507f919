package galnofen.android.crashreport;

import galnofen.android.core.callback.GalnofenCallback;

/** Told once the crash reports stored by an earlier session have reached the server. */
public interface CrashReportCallback extends GalnofenCallback {

	void onPreviousSessionCrash();

}
