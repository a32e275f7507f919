/*
 * Gives MRAID actions integer message codes 200 through 208 and receives them on the handler's
 * thread. handleMessage switches on msg.what; each of the nine codes has its own case, and any
 * other code matches none of them.
 */
package com.nativex.monetization.mraid;

import android.os.Handler;
import android.os.Message;

/**
 * This class handles MRAID actions attached to messages
 *
 */
public class MRAIDHandler extends Handler {
	public static final int MSG_OPEN = 200;
	
	public static final int MSG_CLOSE = 201;
	public static final int MSG_EXPAND = 202;
	public static final int MSG_SET_EXPANDED_PROPERTIES = 203;
	public static final int MSG_SET_ORIENTATION_PROPERTIES = 204;
	public static final int MSG_SET_RESIZE_PROPERTIES = 205;
	public static final int MSG_PLAY_VIDEO = 206;
	public static final int MSG_RESIZE = 207;
	public static final int MSG_LOG = 208;
	
	@Override
	public void handleMessage(Message msg)
	{
		// The dispatch key is msg.what, so a sender must set it to one of the MSG_ constants
		// above.
		switch (msg.what)
		{
		case MSG_CLOSE :
			break;
		case MSG_EXPAND :
			break;
		case MSG_LOG :
			break;
		case MSG_OPEN :
			break;
		case MSG_PLAY_VIDEO :
			break;
		case MSG_RESIZE :
			break;
		case MSG_SET_EXPANDED_PROPERTIES :
			break;
		case MSG_SET_ORIENTATION_PROPERTIES :
			break;
		case MSG_SET_RESIZE_PROPERTIES :
			break;			
		}
	}
}
