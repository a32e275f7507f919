package com.nativex.monetization.communication;

import android.os.Handler;
import android.os.Looper;

import com.nativex.common.Request;
import com.nativex.common.Response;

/**
 * Runs requests on background threads and hands each result to its listener on the main thread.
 */
public class AsyncTaskManager {

	private static AsyncTaskManager instance = null;

	public static synchronized AsyncTaskManager getInstance() {
		if (instance == null) {
			instance = new AsyncTaskManager();
		}
		return instance;
	}

	public void executeImmediate(final Request request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response response = request.execute();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (request.getListener() != null) {
							request.getListener().requestCompleted(response != null, response);
						}
					}
				});
			}
		}).start();
	}
}
