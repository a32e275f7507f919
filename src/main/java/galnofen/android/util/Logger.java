package galnofen.android.util;

import android.util.Log;

/**
 * The SDK's debug log, tagged with the class it logs for.
 */
public class Logger {

	private final String tag;

	public Logger(Class<?> cls) {
		tag = cls.getSimpleName();
	}

	public void d(String message) {
		Log.d(tag, message);
	}

	public void d(Throwable throwable) {
		Log.d(tag, String.valueOf(throwable.getMessage()), throwable);
	}

}
