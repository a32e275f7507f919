/*
 * Builds one instance of each shared SDK service, so every part of the SDK reaches the same
 * registries and callback center. Services that need nothing are made in field initialisers, and
 * those that need the GalnofenContext are made in the constructor. The lifecycle handler and the
 * opt-out both receive the one callback center. The ApiManager receives the main-thread handler
 * and the API handler registry, so replies reach the handlers registered here on the main thread.
 */
package galnofen.android.core;

import android.os.Handler;
import android.os.Looper;

import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.messages.MessageHandlerRegistry;
import galnofen.android.core.method.MethodHandlerRegistry;
import galnofen.android.core.services.ActivityLifecycleHandler;
import galnofen.android.optout.OptOut;

/**
 * The SDK's services, built once at boot.
 */
public class GalnofenServices {

	/**
	 * Bound to the main looper, so whatever is posted to it, such as API replies, runs on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ApiHandlerRegistry apiHandlerRegistry = new ApiHandlerRegistry();
	private final ApiManager apiManager;
	private final CallbackCenter callbackCenter = new CallbackCenter();
	/**
	 * Field initialisers run in declaration order, so callbackCenter already exists here;
	 * declaring this field above it would pass null.
	 */
	private final ActivityLifecycleHandler activityLifecycleHandler = new ActivityLifecycleHandler(callbackCenter);
	private final MessageHandlerRegistry messageHandlerRegistry = new MessageHandlerRegistry();
	private final MethodHandlerRegistry methodHandlerRegistry = new MethodHandlerRegistry();
	private final OptOut optOut;

	public GalnofenServices(GalnofenContext galnofenContext) {
		apiManager = new ApiManager(galnofenContext, apiHandlerRegistry, handler);
		optOut = new OptOut(galnofenContext.getContext(), callbackCenter);
	}

	/** A handler on the main thread. */
	public Handler getHandler() {
		return handler;
	}

	public ApiHandlerRegistry getApiHandlerRegistry() {
		return apiHandlerRegistry;
	}

	public ApiManager getApiManager() {
		return apiManager;
	}

	public ActivityLifecycleHandler getActivityLifecycleHandler() {
		return activityLifecycleHandler;
	}

	public CallbackCenter getCallbackCenter() {
		return callbackCenter;
	}

	public MessageHandlerRegistry getMessageHandlerRegistry() {
		return messageHandlerRegistry;
	}

	public MethodHandlerRegistry getMethodHandlerRegistry() {
		return methodHandlerRegistry;
	}

	public OptOut getOptOut() {
		return optOut;
	}

}
