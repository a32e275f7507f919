/*
 * Receives the +1 button once it has loaded, and the intent from a click on it.
 */
package galnofen.android.googleplus;

import android.content.Intent;

import com.google.android.gms.plus.PlusOneButton;

import galnofen.android.core.callback.GalnofenCallback;

public interface GooglePlusOneButtonCallback extends GalnofenCallback {

    void onGooglePlusOneButtonLoad(PlusOneButton plusOneButton);

    void onGooglePlusOneButtonClick(Intent intent);

}
