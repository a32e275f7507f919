package com.nativex.monetization.communication;

import android.os.Handler;
import android.os.Looper;

import com.nativex.common.Request;
import com.nativex.common.Response;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs requests on background threads and hands each result to its listener on the main thread,
 * unless the requests were cancelled meanwhile.
 */
public class AsyncTaskManager {

	private static AsyncTaskManager instance = null;

	/**
	 * A request stays here until its result is delivered or cancelRequests clears it. The set is
	 * synchronized because it is added to by the caller, cleared by cancelRequests and emptied on
	 * the main thread.
	 */
	private final Set<Request> running = Collections.synchronizedSet(new HashSet<Request>());

	public static synchronized AsyncTaskManager getInstance() {
		if (instance == null) {
			instance = new AsyncTaskManager();
		}
		return instance;
	}

	/**
	 * The running requests finish, but their listeners hear nothing.
	 */
	public static void cancelRequests() {
		getInstance().running.clear();
	}

	public void executeImmediate(final Request request) {
		running.add(request);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response response = request.execute();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Removing here is what lets cancelRequests silence a request: once it has
						// been cleared, remove returns false. A null response is reported as a
						// failure.
						if (running.remove(request) && request.getListener() != null) {
							request.getListener().requestCompleted(response != null, response);
						}
					}
				});
			}
		}).start();
	}
}
