/*
 * Static entry points that pass events to the AppEventModule; the two-argument form sends null
 * arguments. When the module cannot be found, the event is dropped and only a debug log entry is
 * written.
 */
package galnofen.android.appevent;

import android.app.Activity;

import java.util.Map;

import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.extensions.AppEventModule;
import galnofen.android.util.Logger;

/**
 * Reports the app's events to the AppEventCallbacks: Unity's handlers and the plugins.
 */
public class AppEvents {

	private static final Logger log = new Logger(AppEvents.class);

	public static void report(String eventName, Activity activity) {
		report(eventName, null, activity);
	}

	public static void report(String eventName, Map<String, String> args, Activity activity) {
		try {
			AppEventModule.getModule().report(eventName, args, activity);
		} catch (ModuleNotFoundException e) {
			log.d(e);
		}
	}

}
