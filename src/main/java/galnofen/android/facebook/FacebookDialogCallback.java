/*
 * Receives the dialog's result data, which is null on error, along with the caller's cargo and the
 * dialog exception.
 */
package galnofen.android.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.facebook.exception.FacebookDialogException;

public interface FacebookDialogCallback extends GalnofenCallback {

	void onFacebookDialogRespond(Bundle data, JSONObject cargo, FacebookDialogException e);

}
