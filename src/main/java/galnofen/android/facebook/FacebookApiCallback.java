/*
 * Receives the Graph response keys as a map, the caller's cargo, and the error, if any; on error
 * the map is empty.
 */
package galnofen.android.facebook;

import java.util.Map;

import org.json.JSONObject;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.facebook.exception.FacebookApiException;

public interface FacebookApiCallback extends GalnofenCallback {

	void onFacebookApiRespond(Map<String, Object> graphObject, JSONObject cargo, FacebookApiException e);

}
