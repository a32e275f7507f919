/*
 * Gathers the host activity's lifecycle events in one interface, so a single proxy can forward
 * each of them to every implementer.
 */
package galnofen.android.core.plugin.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The host activity's lifecycle, as Galnofen receives it. */
public interface ActivityLifecycleCallback {

	/**
	 * savedInstanceState is null when the activity starts fresh, as on the platform.
	 */
	void onCreate(Activity activity, Bundle savedInstanceState);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

}
