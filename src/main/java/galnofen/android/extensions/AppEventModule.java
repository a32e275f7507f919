/*
 * Passes each reported app event, with its arguments and activity, straight to the
 * AppEventCallback from the callback center of the Galnofen instance given at boot.
 */
package galnofen.android.extensions;

import android.app.Activity;

import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.appevent.AppEventCallback;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;

/**
 * Hands reported app events to every AppEventCallback.
 */
public class AppEventModule implements Module {

	private Galnofen galnofen;

	/**
	 * Throws ModuleNotFoundException when no Galnofen instance exists yet, instead of returning
	 * null.
	 */
	public static AppEventModule getModule() throws ModuleNotFoundException {
		if (Galnofen.getInstance() == null) {
			throw new ModuleNotFoundException("Galnofen is not started");
		}
		return (AppEventModule) Galnofen.getInstance().getModule(AppEventModule.class);
	}

	@Override
	public void boot(Galnofen galnofen) {
		this.galnofen = galnofen;
	}

	/**
	 * Needs boot to have run first, because galnofen is set only there.
	 */
	public void report(String eventName, Map<String, String> args, Activity activity) {
		galnofen.getCallbackCenter().getCallback(AppEventCallback.class).onEvent(eventName, args, activity);
	}

}
