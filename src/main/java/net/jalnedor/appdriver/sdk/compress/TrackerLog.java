/*
 * Holds the tracker's global logging switches and small helpers: the environment name taken from
 * the sandbox flag, reading a file from the app's files dir, and log output where debug lines
 * appear only when verbose is set while warnings are always written.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TrackerLog {
	public static boolean sandbox;
	public static boolean verbose;

	public static boolean isTrackingEnabled() {
		// Tracking counts as enabled once AppContextHolder.context has been set.
		return AppContextHolder.context != null;
	}

	public static String getEnvironment() {
		return sandbox ? "sandbox" : "production";
	}

	/** The content of a file in the app's files dir, or null when it can't be read. */
	public static String readFile(String name) {
		try {
			return read(AppContextHolder.context.openFileInput(name));
		} catch (IOException e) {
			return null;
		}
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies until read returns 0 or -1, then decodes all the gathered bytes as UTF-8.
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void log(String tag, String message) {
		if (verbose)
			Log.d(tag, message);
	}

	public static void log(String tag, String message, Throwable throwable) {
		if (verbose)
			Log.d(tag, message, throwable);
	}
}
