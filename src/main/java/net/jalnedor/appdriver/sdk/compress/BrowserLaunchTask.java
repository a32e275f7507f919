/*
 * Starts the given intent from the tracker thread's context, and logs a warning naming the
 * intent's data when no activity can handle it.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.ActivityNotFoundException;
import android.content.Intent;

final class BrowserLaunchTask implements Runnable {
	private final TrackerThread thread;
	private final Intent intent;

	BrowserLaunchTask(TrackerThread thread, Intent intent) {
		this.thread = thread;
		this.intent = intent;
	}

	public void run() {
		try {
			thread.context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			TrackerLog.warn("AppDriverTrackerThread", "no browser for " + intent.getData());
		}
	}
}
