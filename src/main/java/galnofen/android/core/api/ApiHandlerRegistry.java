/*
 * Keeps API handlers in registration order and, for a method name, returns a new list of every
 * handler whose method equals it; both calls hold the registry's lock.
 */
package galnofen.android.core.api;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.core.api.handlers.BasicApiHandler;

public class ApiHandlerRegistry {

	private final List<BasicApiHandler> handlers = new ArrayList<BasicApiHandler>();

	public synchronized void registerApiHandler(BasicApiHandler handler) {
		handlers.add(handler);
	}

	public synchronized List<BasicApiHandler> getApiHandlers(String apiMethod) {
		List<BasicApiHandler> found = new ArrayList<BasicApiHandler>();
		for (BasicApiHandler handler : handlers) {
			// A handler registered twice is returned, and so called, twice.
			if (apiMethod.equals(handler.getApiMethod())) {
				found.add(handler);
			}
		}
		// Returns a new list, so the caller can loop over it while other threads register
		// handlers.
		return found;
	}

}
