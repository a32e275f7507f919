package galnofen.android.appevent.impl;

import java.util.HashMap;

/**
 * The steps of store purchases and restores, told to the plugins that track them.
 */
public interface TrackIapCallback {

	void onPurchaseEventRequest(TrackIapInfo info);

	void onPurchaseEventComplete(TrackIapInfo info);

	void onPurchaseEventCancel(TrackIapInfo info);

	/**
	 * errorInfo holds the failure's details as name-value pairs.
	 */
	void onPurchaseEventFail(TrackIapInfo info, HashMap<String, String> errorInfo);

	void onRestoreEventRequest();

	/**
	 * list holds the restored purchases as name-value pairs.
	 */
	void onRestoreEventComplete(HashMap<String, String> list);

	void onRestoreEventFail(HashMap<String, String> errorInfo);

}
