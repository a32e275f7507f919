package galnofen.android.core.plugin.callbacks;

/**
 * onEnvarsLoad fires after every named plugin was tried, whether or not it loaded.
 */
public interface EnvarsLifecycleCallback {

	/** The plugins' envars came with the SDK's init data. */
	void onEnvarsLoad();

	/** The server sent the plugins' envars again. */
	void onEnvarsUpdate();

}
