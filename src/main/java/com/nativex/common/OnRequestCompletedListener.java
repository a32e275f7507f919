/*
 * The callback set on a Request through setListener, given the success flag and the reply.
 */
package com.nativex.common;

public interface OnRequestCompletedListener {
	public void requestCompleted(boolean success, Response response);
}
