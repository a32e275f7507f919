/*
 * Keeps one process-wide SDK instance, which onCreate creates from the application context and
 * rebuilds if that context changes. The constructor reads the Configuration class and server URL
 * from the manifest meta-data, builds the context, services and plugin manager, and registers
 * handlers for the init and envars calls and for text messages. boot then starts crash reporting,
 * boots each module with this instance and sends init. The init response stores the data, marks
 * the app authorized and the SDK ready, loads plugins, reports launch counts and routes inbox
 * messages. Static helpers such as addCallback, executeApi and getCargo use instance without a
 * null check, so onCreate must have succeeded first.
 */
package galnofen.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import galnofen.android.app.AppLaunchCallback;
import galnofen.android.app.UnauthorizedAccessCallback;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.configuration.Configuration;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.messages.MessageHandler;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.core.module.Module;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.services.ActivityLifecycleHandler;
import galnofen.android.core.services.DeviceId;
import galnofen.android.crashreport.impl.CrashReport;
import galnofen.android.extensions.AppEventModule;
import galnofen.android.extensions.AppStateModule;
import galnofen.android.extensions.AppVersionCheckModule;
import galnofen.android.extensions.GooglePushNotificationModule;
import galnofen.android.extensions.GooglePlusModule;
import galnofen.android.extensions.MembershipModule;
import galnofen.android.extensions.VirtualStoreModule;
import galnofen.android.extensions.BannerAdModule;
import galnofen.android.extensions.TakeoverModule;
import galnofen.android.extensions.TinyIdModule;
import galnofen.android.message.Message;
import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;
import galnofen.android.optout.OptOut;

/**
 * The SDK's facade. The first onCreate of the app boots it: the Configuration class and the
 * server URL are read from the manifest meta-data, and the server is asked for the app's init data
 * (cargo, geo IP location, launch counts, inbox messages); the SDK is ready once that answered.
 */
public class Galnofen {

	public static final String CONFIGURATION_META_DATA = "galnofen.android.Configuration";
	public static final String SERVER_URL_META_DATA = "galnofen.android.ServerUrl";
	public static final String INIT_API_METHOD = "init";
	public static final String ENVARS_API_METHOD = "envars";

	private static final String TAG = "Galnofen";

	/**
	 * Set only by onCreate; it stays null if the first construction throws.
	 */
	private static Galnofen instance;

	private final GalnofenContext galnofenContext;
	private final GalnofenServices galnofenServices;
	private final PluginManager pluginManager;
	/**
	 * Set on the first onResume, so later resumes can be told apart from the first one.
	 */
	private boolean resumed;
	/** The SDK's modules, booted with it. */
	private final Module[] modules = {
			new GooglePushNotificationModule(),
			new AppVersionCheckModule(),
			new AppEventModule(),
			new AppStateModule(),
			new MembershipModule(),
			new VirtualStoreModule(),
			new TinyIdModule(),
			new BannerAdModule(),
			new TakeoverModule(),
			new GooglePlusModule(),
	};
	/**
	 * Volatile, so the write made by the init handler is seen by isReady on any thread.
	 */
	private volatile boolean ready;
	/**
	 * Starts empty, so getCargo and getGeoIPLocation give empty results before the init response
	 * arrives.
	 */
	private JSONObject initData = new JSONObject();

	private Galnofen(Context context) throws Exception {
		Bundle metaData = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		// Throws if the meta-data or its key is missing, or if the named class cannot be loaded,
		// instantiated or cast; onCreate catches this and leaves the SDK unbooted.
		Configuration configuration = (Configuration) Class.forName(metaData.getString(CONFIGURATION_META_DATA)).newInstance();
		galnofenContext = new GalnofenContext(context, configuration, metaData.getString(SERVER_URL_META_DATA));
		galnofenServices = new GalnofenServices(galnofenContext);
		pluginManager = new PluginManager(galnofenContext, galnofenServices);
		galnofenServices.getApiHandlerRegistry().registerApiHandler(new InitApiHandler());
		galnofenServices.getApiHandlerRegistry().registerApiHandler(new BasicApiHandler() {
			@Override
			public String getApiMethod() {
				return ENVARS_API_METHOD;
			}

			@Override
			public void handleResponse(Api api, ApiPayload payload) {
				// Envars refresh; when the payload has no envars object, optJSONObject passes null
				// on to updateEnvars.
				pluginManager.updateEnvars(payload.getPayload().optJSONObject("envars"));
			}

			// A failed refresh is ignored.
			@Override
			public void handleFailure(Api api, ApiPayload payload) {
			}
		});
		galnofenServices.getMessageHandlerRegistry().registerMessageHandler(new MessageHandler() {
			@Override
			public Message.MsgType getMsgType() {
				return Message.MsgType.TEXT;
			}

			@Override
			public void handleMessage(JSONObject message) {
				// Each text message, including those routed from the init data, is handed to the
				// registered TextMessageCallback.
				getCallbackCenter().getCallback(TextMessageCallback.class).onTextMessageReceive(new TextMessage(message));
			}
		});
	}

	/**
	 * Runs once per new instance, after the constructor has registered the handlers, so the init
	 * response has a handler to reach.
	 */
	private void boot() {
		CrashReport.init(galnofenContext, galnofenServices);
		for (Module module : modules) {
			module.boot(this);
		}
		// The init call carries an empty payload; its answer comes back through InitApiHandler.
		galnofenServices.getApiManager().execute(INIT_API_METHOD, new JSONObject());
	}

	public static Galnofen getInstance() {
		return instance;
	}

	public static boolean isReady() {
		return instance != null && instance.ready;
	}

	public GalnofenContext getGalnofenContext() {
		return galnofenContext;
	}

	public GalnofenServices getGalnofenServices() {
		return galnofenServices;
	}

	/**
	 * Linear search by isInstance, so a subclass satisfies a request for its superclass, and the
	 * first match in array order wins.
	 */
	public Module getModule(Class<? extends Module> moduleClass) throws ModuleNotFoundException {
		for (Module module : modules) {
			if (moduleClass.isInstance(module)) {
				return module;
			}
		}
		throw new ModuleNotFoundException(moduleClass.getName());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CallbackCenter getCallbackCenter() {
		return galnofenServices.getCallbackCenter();
	}

	public static void addCallback(GalnofenCallback callback, String[] events) {
		instance.getCallbackCenter().addCallback(callback, events);
	}

	public static void setCallback(GalnofenCallback callback, String[] events) {
		instance.getCallbackCenter().setCallback(callback, events);
	}

	public static void removeCallback(GalnofenCallback callback, String[] events) {
		instance.getCallbackCenter().removeCallback(callback, events);
	}

	public static void executeApi(String apiMethod, JSONObject payload) {
		instance.galnofenServices.getApiManager().execute(apiMethod, payload);
	}

	public static void registerApiHandler(BasicApiHandler apiHandler) {
		instance.galnofenServices.getApiHandlerRegistry().registerApiHandler(apiHandler);
	}

	/**
	 * Falls back to an empty object when the init data has no cargo or has not arrived yet.
	 */
	public static JSONObject getCargo() {
		JSONObject cargo = instance.initData.optJSONObject("cargo");
		return cargo != null ? cargo : new JSONObject();
	}

	public static DeviceId getDeviceId() {
		return instance.galnofenContext.getDeviceId();
	}

	/**
	 * Never null: a missing location is wrapped as an empty object, so the location's getters
	 * return null.
	 */
	public static GeoIPLocation getGeoIPLocation() {
		return new GeoIPLocation(instance.initData.optJSONObject("geoIPLocation"));
	}

	public static OptOut getOptOut() {
		return instance.galnofenServices.getOptOut();
	}

	private class InitApiHandler extends BasicApiHandler {

		@Override
		public String getApiMethod() {
			return INIT_API_METHOD;
		}

		@Override
		public void handleResponse(Api api, ApiPayload payload) {
			// Replaces the empty placeholder; every step below reads from this payload.
			initData = payload.getPayload();
			galnofenContext.setApplicationAuthorized(true);
			ready = true;
			Log.i(TAG, "ready");
			JSONObject envars = initData.optJSONObject("envars");
			// Plugins load with an empty object when the response carries no envars.
			pluginManager.loadPlugins(envars != null ? envars : new JSONObject());
			JSONObject launch = initData.optJSONObject("launch");
			if (launch != null) {
				getCallbackCenter().getCallback(AppLaunchCallback.class).onAppLaunch(launch.optLong("lastLaunchTs"),
						launch.optLong("totalLaunches"), launch.optBoolean("isNewDay"));
			}
			JSONArray messages = initData.optJSONArray("messages");
			// The null check sits in the loop condition, so a response without messages skips the
			// loop entirely.
			for (int i = 0; messages != null && i < messages.length(); i++) {
				MessageRouter.routeMessage(messages.optJSONObject(i), galnofenServices.getMessageHandlerRegistry());
			}
		}

		@Override
		public void handleFailure(Api api, ApiPayload payload) {
			Log.w(TAG, "init failed: " + api.getExceptions());
			// An exception without a cause is the server's answer: it refused the app's key.
			if (api.getExceptions().get(0).getCause() == null) {
				getCallbackCenter().getCallback(UnauthorizedAccessCallback.class).onAccessDeny();
			}
		}
	}

	// Lifecycle of the host activity.

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		Context application = activity.getApplicationContext();
		// A different application context, compared by reference, discards the old instance and
		// boots a new one.
		if (instance == null || instance.galnofenContext.getContext() != application) {
			try {
				instance = new Galnofen(application);
			} catch (Exception e) {
				Log.e(TAG, "cannot boot: " + e);
				// instance keeps its previous value here, null on a first failure, and this
				// activity's lifecycle is not forwarded.
				return;
			}
			instance.boot();
		}
		// Every onCreate, including the one that booted the SDK, is forwarded to the lifecycle
		// handler.
		instance.lifecycle().onCreate(activity, savedInstanceState);
	}

	private ActivityLifecycleHandler lifecycle() {
		return galnofenServices.getActivityLifecycleHandler();
	}

	public static void onStart(Activity activity) {
		// The lifecycle forwarders do nothing until onCreate has built an instance.
		if (instance != null) {
			instance.lifecycle().onStart(activity);
		}
	}

	/**
	 * Empty: restarts are not forwarded.
	 */
	public static void onRestart(Activity activity) {
	}

	/** Past the first resume, the server is asked for the plugins' envars again. */
	public static void onResume(Activity activity) {
		if (instance != null) {
			instance.lifecycle().onResume(activity);
			// Example: the first resume finds resumed false and sends nothing; a later resume
			// sends envars once init has answered, but before that it only keeps the flag set.
			if (instance.resumed && instance.ready) {
				instance.galnofenServices.getApiManager().execute(ENVARS_API_METHOD, new JSONObject());
			}
			instance.resumed = true;
		}
	}

	public static void onPause(Activity activity) {
		if (instance != null) {
			instance.lifecycle().onPause(activity);
		}
	}

	public static void onStop(Activity activity) {
		if (instance != null) {
			instance.lifecycle().onStop(activity);
		}
	}

	public static void onDestroy(Activity activity) {
		if (instance != null) {
			instance.lifecycle().onDestroy(activity);
		}
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (instance != null) {
			instance.lifecycle().onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/**
	 * Empty: nothing is saved or forwarded.
	 */
	public static void onSaveInstanceState(Bundle outState) {
	}

}
