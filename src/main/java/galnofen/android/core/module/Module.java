package galnofen.android.core.module;

import galnofen.android.Galnofen;

/**
 * A part of the SDK that Galnofen boots with itself and hands out through getModule.
 */
public interface Module {

	/**
	 * Receives the Galnofen instance that is booting the module.
	 */
	void boot(Galnofen galnofen);

}
