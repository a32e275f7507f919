/*
 * Callback that receives a finished task's result as a string.
 */
package com.nativex.common;

public interface OnTaskCompletedListener {
	public void onTaskCompleted(String result);
}
