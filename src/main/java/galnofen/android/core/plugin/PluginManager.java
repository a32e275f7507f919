package galnofen.android.core.plugin;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import galnofen.android.GalnofenException;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

/**
 * Loads the plugins that the server's envars name: "googleplus" is
 * galnofen.android.plugins.GoogleplusPlugin. A plugin is registered with the callback center
 * once its init has passed: at load for preload plugins, on first getPlugin for the others. A
 * plugin started while an activity runs is given that activity's lifecycle so far.
 */
public class PluginManager {

	private static final String PLUGIN_PACKAGE = "galnofen.android.plugins.";

	private static final Logger log = new Logger(PluginManager.class);

	/** Install referrals received before the plugins were loaded. */
	private static final List<Intent> pendingReferrals = new ArrayList<Intent>();

	private final GalnofenContext galnofenContext;
	private final GalnofenServices galnofenServices;
	private final Map<String, BasePlugin> plugins = new LinkedHashMap<String, BasePlugin>();
	/**
	 * Plugins whose init passed. A loaded plugin outside this set is not registered with the
	 * callback center.
	 */
	private final Set<BasePlugin> started = new HashSet<BasePlugin>();
	private boolean loaded;

	public PluginManager(GalnofenContext galnofenContext, GalnofenServices galnofenServices) {
		this.galnofenContext = galnofenContext;
		this.galnofenServices = galnofenServices;
	}

	public void loadPlugins(JSONObject envars) {
		for (Iterator<String> names = envars.keys(); names.hasNext();) {
			String name = names.next();
			try {
				// The first letter is upper-cased and "Plugin" appended. An empty name throws, and
				// that plugin is skipped like any other failure here.
				Class<?> pluginClass = Class.forName(PLUGIN_PACKAGE + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Plugin");
				Plugin annotation = pluginClass.getAnnotation(Plugin.class);
				// A class without @Plugin leaves annotation null; the resulting exception skips
				// the plugin.
				if (annotation.ensureExist().length() > 0) {
					Class.forName(annotation.ensureExist());
				}
				// The plugin class needs a public no-arg constructor.
				BasePlugin plugin = (BasePlugin) pluginClass.newInstance();
				// The plugin's envars must be a JSON object, or getJSONObject throws and the
				// plugin is skipped.
				plugin.setup(envars.getJSONObject(name), galnofenContext, galnofenServices);
				plugins.put(name, plugin);
				log.d("plugin %s %s loaded", name, annotation.version());
				// If a preload plugin's init fails, the plugin stays loaded but unstarted, and
				// getPlugin retries init.
				if (annotation.preload()) {
					start(plugin);
				}
			} catch (Exception e) {
				log.w("plugin %s not loaded: %s", name, e);
			}
		}
		// Set before onEnvarsLoad and the replay, so both of them see the plugins as loaded.
		loaded = true;
		galnofenServices.getCallbackCenter().getCallback(EnvarsLifecycleCallback.class).onEnvarsLoad();
		// The drain holds the lock, so a referral arriving meanwhile waits and comes after the
		// kept ones, keeping their order.
		synchronized (pendingReferrals) {
			for (Intent intent : pendingReferrals) {
				onInstall(galnofenContext.getContext(), intent);
			}
			pendingReferrals.clear();
		}
	}

	/**
	 * A plugin that does not implement interfaces.Plugin fails the cast, which counts as a failed
	 * init.
	 */
	private boolean start(BasePlugin plugin) {
		try {
			((galnofen.android.core.plugin.interfaces.Plugin) plugin).init();
		} catch (RuntimeException e) {
			log.e("plugin " + plugin.getClass().getSimpleName() + " failed to init: " + e.getMessage());
			return false;
		}
		started.add(plugin);
		// Registered with no events; forwarding is by type, so every callback interface the plugin
		// implements applies.
		galnofenServices.getCallbackCenter().addCallback(plugin, new String[0]);
		if (plugin instanceof ActivityLifecycleCallback) {
			// The plugin gets the lifecycle it missed by direct calls; later events come through
			// the callback center.
			galnofenServices.getActivityLifecycleHandler().catchUp((ActivityLifecycleCallback) plugin);
		}
		return true;
	}

	/** The plugin loaded under the name, initialised if it was not yet. */
	public BasePlugin getPlugin(String name) throws GalnofenException {
		BasePlugin plugin = plugins.get(name);
		if (plugin == null) {
			throw new GalnofenException("Plugin " + name + " is not loaded");
		}
		// Init is retried on every call until it passes.
		if (!started.contains(plugin) && !start(plugin)) {
			throw new GalnofenException("Plugin " + name + " failed to init");
		}
		return plugin;
	}

	/** Hands the plugins the envars the server sent again. */
	public void updateEnvars(JSONObject envars) {
		for (Map.Entry<String, BasePlugin> plugin : plugins.entrySet()) {
			// Plugins missing from the new envars keep their old ones; names that are new here are
			// not loaded.
			JSONObject pluginEnvars = envars.optJSONObject(plugin.getKey());
			if (pluginEnvars != null) {
				plugin.getValue().setEnvars(pluginEnvars);
			}
		}
		galnofenServices.getCallbackCenter().getCallback(EnvarsLifecycleCallback.class).onEnvarsUpdate();
	}

	/** Hands an install referral to every install-referral plugin, or keeps it until they are loaded. */
	public static void onInstall(PluginManager pluginManager, Context context, Intent intent) {
		synchronized (pendingReferrals) {
			// A null manager means the SDK is not booted yet. The intent waits in a static list
			// shared by all managers.
			if (pluginManager == null || !pluginManager.loaded) {
				pendingReferrals.add(intent);
				return;
			}
		}
		// Delivered outside the lock, so plugin code never runs while holding it.
		pluginManager.onInstall(context, intent);
	}

	private void onInstall(Context context, Intent intent) {
		// Only started plugins are registered, so an unstarted install-referral plugin misses the
		// referral.
		galnofenServices.getCallbackCenter().getCallback(InstallReferralPlugin.class).onInstall(context, intent);
	}

}
