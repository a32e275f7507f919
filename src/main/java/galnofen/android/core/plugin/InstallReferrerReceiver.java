package galnofen.android.core.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galnofen.android.Galnofen;

/**
 * The one INSTALL_REFERRER receiver of the app: hands the broadcast to every install-referral
 * plugin.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Galnofen galnofen = Galnofen.getInstance();
		// Before boot there is no manager; the referral is then kept and delivered once the
		// plugins load.
		PluginManager.onInstall(galnofen != null ? galnofen.getPluginManager() : null, context, intent);
	}

}
