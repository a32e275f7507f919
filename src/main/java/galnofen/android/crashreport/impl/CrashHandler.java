package galnofen.android.crashreport.impl;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Stores an uncaught exception as a crash report (with the log when CrashReport's logging is on),
 * then hands it on to the handler that was there before.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previous;

	CrashHandler(Thread.UncaughtExceptionHandler previous, Context context) {
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter stacktrace = new StringWriter();
		ex.printStackTrace(new PrintWriter(stacktrace));
		// The report is stored before the previous handler runs, because that handler may end the
		// process.
		CrashReport.saveReport(new Date(), stacktrace.toString(), CrashReport.getLogging() ? readLog() : "");
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

	private static String readLog() {
		try {
			// The filter's words become separate arguments, split on single spaces. Trim keeps a
			// blank filter from adding a trailing argument. -d dumps and exits, and -t keeps the
			// last getLogSize() lines.
			Process process = Runtime.getRuntime().exec(("logcat -d -t " + CrashReport.getLogSize() + " " + CrashReport.getFilter()).trim().split(" "));
			InputStream in = process.getInputStream();
			ByteArrayOutputStream log = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				log.write(buffer, 0, n);
			}
			return log.toString();
		} catch (Exception e) {
			return "";
		}
	}

}
