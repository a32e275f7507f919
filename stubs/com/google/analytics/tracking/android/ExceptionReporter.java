// Stand-in for the Google Analytics v2 uncaught-exception reporter: reports the crash, then hands it on.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler next;

	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler next, Context context) {
		this.tracker = tracker;
		this.next = next;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// Records an event rather than an exception hit and never dispatches, unlike Google
		// Analytics.
		tracker.sendEvent("exception", thread.getName(), String.valueOf(throwable), null);
		if (next != null) {
			next.uncaughtException(thread, throwable);
		}
	}
}
