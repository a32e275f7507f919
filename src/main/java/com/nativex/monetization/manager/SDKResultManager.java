package com.nativex.monetization.manager;

import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.OnSDKResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the app's OnSDKResult listener, on the main thread, what an SDK view did. A completion
 * can wait a standard delay, so that an SDK screen that replaces another can cancel it.
 */
public class SDKResultManager {

	/**
	 * In milliseconds.
	 */
	private static final long STANDARD_DELAY = 1000;

	private static OnSDKResult listener = null;
	private static Handler handler = null;
	/**
	 * One pending completion per view type.
	 */
	private static final Map<Integer, Runnable> delayed = new HashMap<Integer, Runnable>();
	private static boolean webOfferwallOpen = false;
	private static boolean nativeOfferwallOpen = false;
	private static boolean historyOpen = false;
	private static boolean offerDescriptionOpen = false;

	public static void actionComplete(int type) {
		dispatch(SDKResult.ACTION_COMPLETE, type);
	}

	/**
	 * Reports the completion after the standard delay unless it is cancelled by then, or, when
	 * checkOpen is true, an SDK screen is open by then.
	 */
	public static void actionCompleteStandardDelay(final int type, final boolean checkOpen) {
		// A second call within the delay cancels the first, so only one completion is reported for
		// the type.
		cancelCallback(type);
		Runnable complete = new Runnable() {
			@Override
			public void run() {
				// Removed before reporting, so a later cancelCallback finds nothing to cancel.
				delayed.remove(type);
				// When a screen is open, the completion is dropped, not retried; that screen is
				// left to report.
				if (!checkOpen || !(webOfferwallOpen || nativeOfferwallOpen || historyOpen || offerDescriptionOpen)) {
					actionComplete(type);
				}
			}
		};
		delayed.put(type, complete);
		getHandler().postDelayed(complete, STANDARD_DELAY);
	}

	public static void actionFailed(Integer type) {
		dispatch(SDKResult.ACTION_FAILED, type);
	}

	public static void cancelCallback(int type) {
		Runnable complete = delayed.remove(type);
		if (complete != null) {
			getHandler().removeCallbacks(complete);
		}
	}

	public static void setListener(OnSDKResult onSDKResult) {
		listener = onSDKResult;
	}

	public static void setHistoryOpen(boolean open) {
		historyOpen = open;
	}

	public static void setNativeOfferwallOpen(boolean open) {
		nativeOfferwallOpen = open;
	}

	public static void setOfferDescriptionOpen(boolean open) {
		offerDescriptionOpen = open;
	}

	public static void setWebOfferwallOpen(boolean open) {
		webOfferwallOpen = open;
	}

	public static void userLeavesApp(int type) {
		dispatch(SDKResult.LEAVING_APPLICATION, type);
	}

	private static void dispatch(final SDKResult result, final Integer type) {
		// Posted even when already on the main thread, so the listener runs after the current
		// work. The listener is read when the post runs.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onResult(result, type);
				}
			}
		});
	}

	/**
	 * Created lazily on the main looper, so callers on any thread post there.
	 */
	private static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
}
