/*
 * Keeps one method handler per method name under a lock; a later registration under the same name
 * replaces the earlier one.
 */
package galnofen.android.core.method;

import java.util.HashMap;
import java.util.Map;

public class MethodHandlerRegistry {

	private final Map<String, MethodHandler> handlers = new HashMap<String, MethodHandler>();

	public synchronized void registerMethodHandler(MethodHandler handler) {
		handlers.put(handler.getMethod(), handler);
	}

}
