/*
 * Both overloads end in Log.println. The stack variant prefixes the first frame's method name, for
 * example "run > msg".
 */
package com.igaworks.adbrixtracersdk.cores;

import android.util.Log;

/**
 * Level is an android.util.Log priority; 0 logs as an error.
 */
public class ATLogger {
	public void Logging(String tag, StackTraceElement[] stacks, String msg, int level) {
		Logging(tag, (stacks != null && stacks.length > 0 ? stacks[0].getMethodName() + " > " : "") + msg, level);
	}

	public void Logging(String tag, String msg, int level) {
		// Any level below VERBOSE, including 0 and negatives, is logged as ERROR.
		Log.println(level < Log.VERBOSE ? Log.ERROR : level, tag, String.valueOf(msg));
	}
}
