package galnofen.android.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;

/**
 * Base of the plugins: the PluginManager hands each its envars, context and services before
 * init, then registers it with the callback center for the callbacks it implements. The lifecycle
 * methods do nothing here.
 */
public abstract class BasePlugin implements GalnofenCallback {

	private JSONObject envars;
	private GalnofenContext galnofenContext;
	private GalnofenServices galnofenServices;

	/**
	 * Package-private: only code in this package, such as PluginManager, can hand a plugin its
	 * state.
	 */
	void setup(JSONObject envars, GalnofenContext galnofenContext, GalnofenServices galnofenServices) {
		this.envars = envars;
		this.galnofenContext = galnofenContext;
		this.galnofenServices = galnofenServices;
	}

	/**
	 * Replaces the envars only; init does not run again, and the context and services stay.
	 */
	void setEnvars(JSONObject envars) {
		this.envars = envars;
	}

	public JSONObject getEnvars() {
		return envars;
	}

	public GalnofenContext getGalnofenContext() {
		return galnofenContext;
	}

	public GalnofenServices getGalnofenServices() {
		return galnofenServices;
	}

	/**
	 * Usable only after setup; before setup the services are null.
	 */
	public CallbackCenter getCallbackCenter() {
		return galnofenServices.getCallbackCenter();
	}

	/** The envars of a feature the plugin serves ("features": {feature: params}), or null. */
	public JSONObject getFeatureParams(String feature) {
		// Null when "features" is missing or not an object, or when the feature is absent.
		JSONObject features = envars.optJSONObject("features");
		return features != null ? features.optJSONObject(feature) : null;
	}

	/** False when the envars switch the plugin off ("enabled": false). */
	public boolean isEnabled() {
		// A missing key counts as enabled.
		return envars.optBoolean("enabled", true);
	}

	/**
	 * These are empty, so a subclass implementing ActivityLifecycleCallback overrides only the
	 * events it uses.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onStart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

}
