package galnofen.android.googleplus;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.googleplus.exception.GooglePlusSessionException;

/**
 * Results of Google+ login and logout; the exception is null on success.
 */
public interface GooglePlusSessionCallback extends GalnofenCallback {

    void onGooglePlusLogin(GooglePlusSessionException e);

    /**
     * Follows the same rule as login: the exception is null on success.
     */
    void onGooglePlusLogout(GooglePlusSessionException e);

}
