// Stand-in for the Google Analytics v2 dispatcher: logs and keeps its settings and dispatches.
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void setDispatchPeriod(int seconds) {
		GoogleAnalytics.report("dispatch period " + seconds);
	}

	public void dispatch() {
		// Only records; Google Analytics would send the queued hits.
		GoogleAnalytics.report("dispatch");
	}
}
