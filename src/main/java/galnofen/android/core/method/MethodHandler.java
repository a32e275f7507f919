package galnofen.android.core.method;

import org.json.JSONObject;

/**
 * Handles a named method that can be invoked from an app event, a push, the server or a web view.
 */
public interface MethodHandler {

	/**
	 * This name is the registry key; another handler with the same name replaces this one.
	 */
	String getMethod();

	void handleEventInvoke(String event, JSONObject invokeArgs);

	void handleInvoke(JSONObject invokeArgs);

	void handlePushInvoke(JSONObject invokeArgs);

	void handleServerInvoke(JSONObject invokeArgs);

	void handleWebInvoke(JSONObject invokeArgs, String payload);

}
