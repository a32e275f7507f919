/*
 * Receives Facebook login and logout results; the Facebook class always passes null on logout.
 */
package galnofen.android.facebook;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.facebook.exception.FacebookSessionException;

public interface FacebookSessionCallback extends GalnofenCallback {

	void onFacebookLogin(FacebookSessionException e);

	void onFacebookLogout(FacebookSessionException e);

}
