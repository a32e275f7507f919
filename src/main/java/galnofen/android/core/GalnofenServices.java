package galnofen.android.core;

import android.os.Handler;
import android.os.Looper;

import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.services.ActivityLifecycleHandler;

/**
 * The SDK's services, built once at boot.
 */
public class GalnofenServices {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ApiHandlerRegistry apiHandlerRegistry = new ApiHandlerRegistry();
	private final ApiManager apiManager;
	private final ActivityLifecycleHandler activityLifecycleHandler = new ActivityLifecycleHandler();

	public GalnofenServices(GalnofenContext galnofenContext) {
		apiManager = new ApiManager(galnofenContext, apiHandlerRegistry, handler);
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

}
