package galnofen.android.takeover;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.takeover.exception.TakeoverException;

/**
 * A takeover request for an event: it starts, the networks are tried in turn until one loads a
 * takeover (or all fail), it ends; a takeover shown is dismissed later, or fails.
 */
public interface TakeoverCallback extends GalnofenCallback {

	void onTakeoverRequestStart(TakeoverEvent takeoverEvent);

	void onTakeoverRequestEnd(TakeoverEvent takeoverEvent);

	/**
	 * The app may call response.showBuiltInView here; otherwise the network shows no view of its
	 * own.
	 */
	void onTakeoverLoad(TakeoverEvent takeoverEvent, TakeoverResponse response);

	void onTakeoverDismiss(TakeoverEvent takeoverEvent);

	void onTakeoverFail(TakeoverEvent takeoverEvent, TakeoverException exception);

}
