package galnofen.android.core.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the registered callbacks, each with the events it was registered for. getCallback gives
 * one object of a callback interface that forwards each call to every kept callback of that type.
 */
public class CallbackCenter {

	/**
	 * A linked map, so callbacks are called in order of first registration; registering again
	 * keeps the original place.
	 */
	private final Map<GalnofenCallback, Set<String>> callbacks = new LinkedHashMap<GalnofenCallback, Set<String>>();

	public synchronized void addCallback(GalnofenCallback callback, String[] events) {
		Set<String> registered = callbacks.get(callback);
		if (registered == null) {
			registered = new HashSet<String>();
			callbacks.put(callback, registered);
		}
		// Events matter only for removal; getCallback forwards calls by type, whatever events were
		// given.
		registered.addAll(Arrays.asList(events));
	}

	/** Registers the callback in place of those of its class. */
	public synchronized void setCallback(GalnofenCallback callback, String[] events) {
		// Iterates over a copy, so entries can be removed in the loop. Only the exact class
		// matches; subclasses and superclasses stay.
		for (GalnofenCallback kept : new ArrayList<GalnofenCallback>(callbacks.keySet())) {
			if (kept.getClass() == callback.getClass()) {
				callbacks.remove(kept);
			}
		}
		addCallback(callback, events);
	}

	/** Takes the events off the callback; it goes once none is left, or when no event is named. */
	public synchronized void removeCallback(GalnofenCallback callback, String[] events) {
		Set<String> registered = callbacks.get(callback);
		if (registered != null) {
			registered.removeAll(Arrays.asList(events));
			// An empty events array removes the callback outright.
			if (registered.isEmpty() || events.length == 0) {
				callbacks.remove(callback);
			}
		}
	}

	/**
	 * Returns a snapshot, so forwarded calls run outside the lock and may add or remove callbacks.
	 */
	private synchronized List<Object> getCallbacks(Class<?> callbackInterface) {
		List<Object> found = new ArrayList<Object>();
		for (GalnofenCallback callback : callbacks.keySet()) {
			if (callbackInterface.isInstance(callback)) {
				found.add(callback);
			}
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	public <T> T getCallback(final Class<T> callbackInterface) {
		return (T) Proxy.newProxyInstance(callbackInterface.getClassLoader(), new Class<?>[] { callbackInterface },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// equals, hashCode and toString are answered by the invocation handler
						// itself, not by any kept callback.
						if (method.getDeclaringClass() == Object.class) {
							return method.invoke(this, args);
						}
						for (Object callback : getCallbacks(callbackInterface)) {
							// A callback that throws ends the loop, and the callbacks after it
							// miss this call.
							method.invoke(callback, args);
						}
						// The callbacks' results are dropped; the proxy always returns null.
						return null;
					}
				});
	}

}
