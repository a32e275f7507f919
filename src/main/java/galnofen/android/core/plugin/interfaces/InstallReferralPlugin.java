/*
 * A single callback interface through which every install-referral plugin receives the referrer
 * broadcast and its context.
 */
package galnofen.android.core.plugin.interfaces;

import android.content.Context;
import android.content.Intent;

/** Receives the INSTALL_REFERRER broadcast. */
public interface InstallReferralPlugin {

	void onInstall(Context context, Intent intent);

}
