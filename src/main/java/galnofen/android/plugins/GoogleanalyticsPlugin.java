/*
 * Connects the host plugin framework to the Google Analytics SDK so that app events, screen views,
 * purchases and install referrals are sent as hits on one shared tracker. init checks for a
 * tracking id and builds the tracker from envars. Later envars updates and opt-out changes reapply
 * the debug flag, opt-out, dispatch period and sample rate to that same tracker. Every sending
 * method does nothing while the tracker field is null, which is the case before init and whenever
 * tracker setup threw.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.appevent.AppEventCallback;
import galnofen.android.appevent.impl.AppSessionCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.optout.OptOutChangeCallback;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;

/**
 * 
 * Integration plugin for Google Analytics
 */
@Plugin(preload = true, version = "2.2")
public class GoogleanalyticsPlugin extends BasePlugin implements AppEventCallback, AppSessionCallback, TrackIapCallback, ActivityLifecycleCallback, EnvarsLifecycleCallback, InstallReferralPlugin,
		galnofen.android.core.plugin.interfaces.Plugin, OptOutChangeCallback {

	/**
	 * Envars key holding the Google Analytics property id; init refuses to run without it.
	 */
	private static final String GA_TRACKING_ID = "trackingId";
	/**
	 * Envar attribute to set sample rate
	 */
	public static final String GA_SAMPLE_RATE = "sampleRate";

	/**
	 * Logger
	 */
	public static final Logger log = new Logger(GoogleanalyticsPlugin.class);

	/**
	 * Stays null until prepareTracker succeeds; every send path checks it, so a failed setup turns
	 * all tracking calls into no-ops instead of exceptions.
	 */
	private Tracker tracker;

	/**
	 * Returns the label the package manager shows for this app, or null when the package lookup
	 * fails; the label is a CharSequence cast to String.
	 */
	private String getApplicationName() {
		PackageManager packageManager = getGalnofenContext().getContext().getApplicationContext().getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(getGalnofenContext().getContext().getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : null);
	}

	/**
	 * Reapplies envars to the SDK; it runs after setup and on each envars load or update, and it
	 * is skipped while no tracker exists.
	 */
	private void onEnvarsChange() {
		if (tracker != null) {
			GoogleAnalytics.getInstance(getGalnofenContext().getContext().getApplicationContext()).setDebug(getEnvars().optBoolean("debug", false));
			setAppOptOut();
			// The dispatch period and sample rate are only set when their keys are present, so a
			// missing key keeps whatever value was set before.
			if (getEnvars().has("dispatchInterval")) {
				GAServiceManager.getInstance().setDispatchPeriod(getEnvars().optInt("dispatchInterval"));
			}
			if (getEnvars().has(GA_SAMPLE_RATE)) {
				tracker.setSampleRate(getEnvars().optDouble(GA_SAMPLE_RATE));
			}
		}
	}

	/**
	 * Builds and configures the tracker. Any Throwable is logged and leaves the field null.
	 * onEnvarsChange still runs afterwards and then returns without doing anything.
	 */
	private void prepareTracker() {
		try {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(getGalnofenContext().getContext().getApplicationContext());

			// the field is only set once the tracker is fully configured
			Tracker tracker = analytics.getTracker(getEnvars().optString(GA_TRACKING_ID));
			String appName = getApplicationName();
			// The app name is only set when the label lookup succeeded, so a null name never
			// reaches the tracker.
			if (appName != null) {
				tracker.setAppName(appName);
			}
			tracker.setAppVersion(getGalnofenContext().getPackageVersionName());
			// The ExceptionReporter wraps the handler that was installed before, so crashes are
			// reported to Analytics and still passed on to that earlier handler.
			if (getEnvars().optBoolean("trackUncaughtExceptions", false)) {
				Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(tracker, GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), getGalnofenContext().getContext()));
			}
			this.tracker = tracker;
		} catch (Throwable e) {
			log.d(e);
		}
		onEnvarsChange();
	}

	private void sendSocial(String network, String action, String socialTarget) {
		if (tracker != null) {
			tracker.sendSocial(network, action, socialTarget);
		}
	}

	private void sendTime(String category, long time, String name, String label) {
		if (tracker != null) {
			tracker.sendTiming(category, time, name, label);
		}
	}

	/**
	 * Opt-out is on only when supportOptOut (default true) and the usage-tracking opt-out flag are
	 * both true; setting supportOptOut false keeps reporting enabled regardless of that flag.
	 */
	private void setAppOptOut() {
		GoogleAnalytics.getInstance(getGalnofenContext().getContext().getApplicationContext()).setAppOptOut(getEnvars().optBoolean("supportOptOut", true) && getGalnofenServices().getOptOut().getUsageTracking());
	}

	private void setCustomDimensionsAndMetrics(Map<Integer, String> customDimensions, Map<Integer, Long> customMetrics) {
		if (tracker != null) {
			tracker.setCustomDimensionsAndMetrics(customDimensions, customMetrics);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.core.plugin.interfaces.Plugin#init()
	 */
	@Override
	public void init() {
		// A missing tracking id stops plugin initialisation with an exception rather than creating
		// a tracker with an empty id.
		if (!getEnvars().has(GA_TRACKING_ID)) {
			throw new RuntimeException("Envars does not contarin tracking id, can not init google analytics plugin");
		}
		prepareTracker();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback#onDestroy
	 * (android.app.Activity)
	 */
	@Override
	public void onDestroy(Activity activity) {
		// Flushes queued hits when an activity is destroyed, without waiting for the dispatch
		// period.
		GAServiceManager.getInstance().dispatch();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback#onEnvarsLoad
	 * ()
	 */
	@Override
	public void onEnvarsLoad() {
		onEnvarsChange();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback#onEnvarsUpdate
	 * ()
	 */
	@Override
	public void onEnvarsUpdate() {
		onEnvarsChange();
	}

	/**
	 * Keys in dimensions are mapped through the envars "dimensions" and "metrics" tables to
	 * numeric slots. For example, if key "level" has value "5" and maps to dimension "3" and
	 * metric "1", this gives d={3:"5"} and m={1:5}. An index or value that does not parse is
	 * logged and skipped.
	 */
	@Override
	public void onEvent(String eventName, Map<String, String> dimensions, Activity activity) {
		if (eventName != null) {
			if (dimensions != null) {
				Mappings dm = new Mappings(getEnvars().optJSONObject("dimensions"));
				Mappings mm = new Mappings(getEnvars().optJSONObject("metrics"));
				Map<Integer, String> d = new HashMap<Integer, String>();
				Map<Integer, Long> m = new HashMap<Integer, Long>();
				for (String key : dimensions.keySet()) {
					String dindex = dm.map(key);
					String mindex = mm.map(key);
					if (dindex != null) {
						try {
							d.put(Integer.parseInt(dindex), dimensions.get(key));
						} catch (Exception e) {
							log.e("invalid dimension : " + key);
						}
					}
					if (mindex != null) {
						try {
							m.put(Integer.parseInt(mindex), Long.parseLong(dimensions.get(key)));
						} catch (Exception e) {
							log.e("invalid metric : " + key);
						}
					}
					// Called once per key with the maps built so far, so the last call carries
					// every slot collected for this event.
					setCustomDimensionsAndMetrics(d, m);
				}
			}
			// The event name is used as category, action and label alike, with no value.
			sendEvents(eventName, eventName, eventName, null);
		}
		log.d("Google Analytics : event reported");
	}

	@Override
	public void onInstall(Context context, Intent intent) {
		// Hands the referral intent straight to the SDK's campaign receiver so it can record the
		// install campaign.
		CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
		receiver.onReceive(context, intent);
		log.d("Google Analytics: install referral received");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.appevent.impl.AppSessionCallback#onNewSessionStart()
	 */
	@Override
	public void onNewSessionStart() {

		/*
		 * Nothing to do here.
		 */
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.optout.OptOutChangeCallback#onOptOutChange()
	 */
	@Override
	public void onOptOutChange() {
		// Only the opt-out setting is reapplied; the other envars settings are left unchanged.
		setAppOptOut();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.appevent.impl.TrackIapCallback#onPurchaseEventCancel(
	 * galnofen.android.appevent.impl.TrackIapInfo)
	 */
	@Override
	public void onPurchaseEventCancel(TrackIapInfo iapInfo) {

		/*
		 * Nothing to do here.
		 */
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.appevent.impl.TrackIapCallback#onPurchaseEventComplete
	 * (galnofen.android.appevent.impl.TrackIapInfo)
	 */
	@Override
	public void onPurchaseEventComplete(TrackIapInfo iapInfo) {
		// Only runs when tracking IAP is enabled in envars. Amounts are converted to micros by
		// multiplying by 1000000 and truncating, so a price of 1.5 becomes 1500000.
		if (tracker != null && getEnvars().optBoolean("trackIap", false)) {
			Transaction transaction = new Transaction.Builder(iapInfo.getTransactionId(), (long) (iapInfo.getPrice() * 1000000)).setShippingCostInMicros((long) (iapInfo.getShippingCost() * 1000000)).setTotalTaxInMicros(
					(long) (iapInfo.getTax() * 1000000)).build();
			// The transaction gets one item, which reuses the transaction price as its unit price
			// together with the purchase's quantity.
			final Transaction.Item.Builder builder = new Transaction.Item.Builder(iapInfo.getAppStoreSku(), iapInfo.getAppStoreProductTitle(), (long) (iapInfo.getPrice() * 1000000), iapInfo.getQuantity());
			if (iapInfo.getCategory() != null) {
				builder.setProductCategory(iapInfo.getCategory());
			}
			transaction.addItem(builder.build());
			tracker.sendTransaction(transaction);
			log.d("transaction sent");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.appevent.impl.TrackIapCallback#onPurchaseEventFail(galnofen
	 * .android.appevent.impl.TrackIapInfo, java.util.HashMap)
	 */
	@Override
	public void onPurchaseEventFail(TrackIapInfo iapInfo, HashMap<String, String> metaData) {

		/*
		 * Nothing to do here.
		 */
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.appevent.impl.TrackIapCallback#onPurchaseEventRequest(
	 * galnofen.android.appevent.impl.TrackIapInfo)
	 */
	@Override
	public void onPurchaseEventRequest(TrackIapInfo iapInfo) {

		/*
		 * Nothing to do here.
		 */
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.appevent.impl.TrackIapCallback#onRestoreEventComplete(java
	 * .util.HashMap)
	 */
	@Override
	public void onRestoreEventComplete(HashMap<String, String> metaData) {

		/*
		 * Nothing to do here.
		 */
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.appevent.impl.TrackIapCallback#onRestoreEventFail(java.
	 * util.HashMap)
	 */
	@Override
	public void onRestoreEventFail(HashMap<String, String> metaData) {

		/*
		 * Nothing to do here.
		 */
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galnofen.android.appevent.impl.TrackIapCallback#onRestoreEventRequest()
	 */
	@Override
	public void onRestoreEventRequest() {

		/*
		 * Nothing to do here.
		 */
	}

	@Override
	public void onStart(Activity activity) {
		// Activity starts are reported as screen views named by the activity's simple class name,
		// e.g. "MainActivity".
		sendView(activity.getClass().getSimpleName());
	}

	@Override
	public void onStop(Activity activity) {

		// Sets the start-session flag and then sends an empty event, so the flag is carried by a
		// hit.
		if (tracker != null) {
			tracker.setStartSession(true);
			tracker.sendEvent("", "", "", null);
		}
	}

	/**
	 * 
	 * Send Event
	 * 
	 * @param category
	 * @param action
	 * @param label
	 * @param pointValue
	 */
	public void sendEvents(String category, String action, String label, Long pointValue) {
		// Drops the event when no tracker was created.
		if (tracker != null) {
			tracker.sendEvent(category, action, label, pointValue);
		}
	}

	/**
	 * 
	 * Send Screen View
	 * 
	 * @param screenName
	 */
	public void sendView(String screenName) {
		// Drops the view when no tracker was created.
		if (tracker != null) {
			tracker.sendView(screenName);
		}
	}

}
