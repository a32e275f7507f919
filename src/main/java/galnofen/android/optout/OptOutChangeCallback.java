/*
 * Notified after an opt-out flag has actually changed value.
 */
package galnofen.android.optout;

import galnofen.android.core.callback.GalnofenCallback;

public interface OptOutChangeCallback extends GalnofenCallback {

	void onOptOutChange();

}
