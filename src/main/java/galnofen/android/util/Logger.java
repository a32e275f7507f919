package galnofen.android.util;

import android.util.Log;

/**
 * The SDK's log, tagged with the class's simple name (or a given tag); messages are String.format
 * patterns.
 */
public class Logger {

	private final String tag;

	public Logger(Class<?> cls) {
		this(cls, cls.getSimpleName());
	}

	public Logger(Class<?> cls, String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> cls) {
		return new Logger(cls);
	}

	public void d(String format, Object... args) {
		// args go through String.format, so a literal % in a message must be written %%.
		Log.d(tag, String.format(format, args));
	}

	public void d(Throwable t) {
		// The throwable is passed too, so its stack trace is logged.
		Log.d(tag, String.valueOf(t), t);
	}

	public void w(String format, Object... args) {
		Log.w(tag, String.format(format, args));
	}

	public void e(String message) {
		Log.e(tag, message);
	}

	public void e(Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}

}
