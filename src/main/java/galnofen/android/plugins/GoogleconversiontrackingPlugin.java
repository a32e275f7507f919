/*
 * Reports one AdWords conversion at initialisation using the id, label and value from envars, and
 * forwards install referral intents to the conversion-tracking SDK.
 */
package galnofen.android.plugins;

import android.content.Context;
import android.content.Intent;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.InstallReceiver;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

/**
 * 
 * Integration plugin for Google Adwords
 */
@Plugin(preload = true, version = "1.1")
public class GoogleconversiontrackingPlugin extends BasePlugin implements InstallReferralPlugin,
		galnofen.android.core.plugin.interfaces.Plugin {
	private static final Logger LOGGER = new Logger(GoogleconversiontrackingPlugin.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see galnofen.android.core.plugin.interfaces.Plugin#init()
	 */
	@Override
	public void init() {
		// optString with a null fallback makes a missing key come back as null, so the check below
		// can detect it.
		String conversionId = getEnvars().optString("conversionId", null);
		String label = getEnvars().optString("label", null);
		String value = getEnvars().optString("value", null);
		if (conversionId == null || label == null || value == null) {
			throw new IllegalArgumentException("id,label and value should be all set with valid value.");
		}

		// The repeatable flag defaults to false when absent from envars.
		AdWordsConversionReporter.reportWithConversionId(getGalnofenContext().getContext().getApplicationContext(), conversionId, label, value, getEnvars().optBoolean("repeatable", false));

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.core.plugin.interfaces.InstallReferralPlugin#onInstall
	 * (android.content.Context, android.content.Intent)
	 */
	@Override
	public void onInstall(Context context, Intent intent) {
		// Passes the referral intent on to the SDK's own install receiver.
		InstallReceiver installReceiver = new InstallReceiver();
		installReceiver.onReceive(context, intent);
		LOGGER.d("installation referral received.");
	}
}
