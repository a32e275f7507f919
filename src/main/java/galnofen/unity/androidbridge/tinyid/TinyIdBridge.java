/*
 * Static entry points that forward tiny-id create and find requests straight to TinyId.
 */
package galnofen.unity.androidbridge.tinyid;

import galnofen.android.tinyid.TinyId;

public class TinyIdBridge {

	public static void create() {
		TinyId.create();
	}

	public static void find(String tinyId) {
		TinyId.find(tinyId);
	}

}
