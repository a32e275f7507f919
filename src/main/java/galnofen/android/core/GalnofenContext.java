package galnofen.android.core;

import android.content.Context;
import android.content.pm.PackageManager;

import galnofen.android.core.configuration.Configuration;

/**
 * The app-scoped environment the SDK runs in.
 */
public class GalnofenContext {

	private final Context context;
	private final Configuration configuration;
	private final String serverUrl;

	public GalnofenContext(Context context, Configuration configuration, String serverUrl) {
		this.context = context;
		this.configuration = configuration;
		this.serverUrl = serverUrl;
	}

	public Context getContext() {
		return context;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	/** Base URL of the Galnofen server; an API method name is appended to it. */
	public String getServerUrl() {
		return serverUrl;
	}

	public String getPackageVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

}
