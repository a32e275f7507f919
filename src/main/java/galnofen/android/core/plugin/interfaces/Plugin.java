package galnofen.android.core.plugin.interfaces;

/**
 * Every plugin class must implement this; without it start fails and the plugin is never
 * registered.
 */
public interface Plugin {

	/** Throws when the plugin's envars lack what it needs. */
	void init();

}
