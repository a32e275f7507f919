/*
 * Holds the app-wide state the other SDK services read: the Android context, the app's
 * Configuration, the server base URL and a DeviceId built from the same context. The authorization
 * flag is the only field that changes after construction. Two answers are asked of the platform on
 * every call: the app's version name and whether a connected network exists.
 */
package galnofen.android.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import galnofen.android.core.configuration.Configuration;
import galnofen.android.core.services.DeviceId;

/**
 * The app-scoped environment the SDK runs in.
 */
public class GalnofenContext {

	private final Context context;
	private final Configuration configuration;
	private final String serverUrl;
	private final DeviceId deviceId;
	/**
	 * Volatile, so a value set on one thread is seen by isApplicationAuthorized on any other
	 * without locking; it starts false.
	 */
	private volatile boolean applicationAuthorized;

	public GalnofenContext(Context context, Configuration configuration, String serverUrl) {
		this.context = context;
		this.configuration = configuration;
		this.serverUrl = serverUrl;
		this.deviceId = new DeviceId(context);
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

	public DeviceId getDeviceId() {
		return deviceId;
	}

	/** True once the server has accepted the app's key (answered init). */
	public boolean isApplicationAuthorized() {
		return applicationAuthorized;
	}

	public void setApplicationAuthorized(boolean applicationAuthorized) {
		this.applicationAuthorized = applicationAuthorized;
	}

	public String getPackageVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup of the app's own package yields a null version rather than an
			// exception.
			return null;
		}
	}

	public boolean isOnline() {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network makes getActiveNetworkInfo return null, which counts as offline, as
		// does an active network that is not yet connected.
		return network != null && network.isConnected();
	}

}
