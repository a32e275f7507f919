// Stand-in for Unity's UnityPlayer (Unity is not rebuilt here): holds the current activity and, in
// place of the engine's C# side, prints each message sent to Unity and keeps it for whoever plays Unity.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Every message sent so far, as "gameObject.method: message". */
	public static final List<String> messages = new ArrayList<String>();

	/**
	 * Logged and kept only; no GameObject receives it.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + ": " + message;
		synchronized (messages) {
			messages.add(line);
		}
		System.out.println("[Unity] " + line);
	}
}
