/*
 * Told when a new app session begins.
 */
package galnofen.android.appevent.impl;

public interface AppSessionCallback {

	void onNewSessionStart();

}
