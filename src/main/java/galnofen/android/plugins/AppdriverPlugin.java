/*
 * Connects the AppDriver SDK for install tracking, mapped app events, purchase reporting and an
 * "offerwall" takeover. init checks siteId and siteKey, sets refresh, debug and verbose modes and
 * requests AppDriver; onEnvarsUpdate repeats the request when the site id changes, with
 * currentSiteId used to skip repeats. loadTakeover builds a promotion layout as the custom view,
 * reports the load, and when the built-in view is wanted starts the promotion activity and parks
 * the request in takeovers. The next onResume reports each parked request as dismissed and empties
 * the list. onEvent maps event keys through the "ppa" envars to action codes.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.appevent.AppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.takeover.exception.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;

import net.jalnedor.appdriver.sdk.AppDriverFactory;
import net.jalnedor.appdriver.sdk.AppDriverPromotionLayout;
import net.jalnedor.appdriver.sdk.AppDriverTracker;

@Plugin(preload = true, version = "2.1")
public class AppdriverPlugin extends BasePlugin implements AppEventCallback,
		TrackIapCallback, ActivityLifecycleCallback,
		EnvarsLifecycleCallback, galnofen.android.core.plugin.interfaces.Plugin, TakeoverPlugin  {

	private static final String KEY_MODE = "mode";
	private static final String KEY_DEBUG = "debug";
	private static final String KEY_SITEID = "siteId";
	private static final String KEY_SITEKEY = "siteKey";
	private static final String KEY_REFRESHTIME = "refreshTime";
	private static final String KEY_REFRESHURL = "refreshUrl";
	private static final String KEY_IAPTRACKING = "trackIap";
	private static final String KEY_MEDIAID = "mediaId";
	private static final String KEY_PROMOTIONID = "promotion_id";
	
	private Logger logger = new Logger(AppdriverPlugin.class);
	/**
	 * Site id last sent to requestAppDriver; it starts at 0, which init and onEnvarsUpdate both
	 * reject as a site id, so the first valid call always sends a request.
	 */
	private int currentSiteId;
	/**
	 * Requests whose promotion activity was started and which have not yet been reported
	 * dismissed; filled by loadTakeover and drained by onResume.
	 */
	private AtomicReference<ArrayList<TakeoverRequest>> takeovers = new AtomicReference<ArrayList<TakeoverRequest>>(new ArrayList<TakeoverRequest>());
	
	/**
	 * Looks up the action code mapped to an event key in the "ppa" envars object; onEvent treats a
	 * null result as no mapping.
	 */
	private String getPpaCodes(String key) {
		return (new Mappings(getEnvars().optJSONObject("ppa"))).map(key);
	}
	
	private boolean shouldShowTakeover(TakeoverRequest takeoverRequest) {
		return takeoverRequest.getTakeoverResponse().isShowBuiltInView()
			;
	}
	@Override
	public void init() {

		int siteId = getEnvars().optInt(KEY_SITEID, 0);
		String siteKey = getEnvars().optString(KEY_SITEKEY, null);

		if (siteId == 0 || siteKey == null)
			throw new RuntimeException("Appdriver Envars error");

		// A missing mode becomes -1, which selects the request form without mode or install id
		// below.
		int mode = getEnvars().optInt(KEY_MODE, -1);

		int refreshTime = getEnvars().optInt(KEY_REFRESHTIME, 0);
		String refreshUrl = getEnvars().optString(KEY_REFRESHURL, null);

		// Refresh is configured only when both the time and the URL are present.
		if (refreshTime != 0 && refreshUrl != null)
			AppDriverTracker.setRefresh(refreshTime, refreshUrl);

		// Repeat init calls with the same site id skip the mode settings and the request.
		if (this.currentSiteId != siteId) {
			this.currentSiteId = siteId;

			if (getEnvars().optBoolean(KEY_DEBUG, false)) {
				AppDriverTracker.setTestMode(true);
				AppDriverTracker.setVerboseMode(true);
			} else {
				AppDriverTracker.setTestMode(false);
				AppDriverTracker.setVerboseMode(false);
			}

			if (mode < 0) {
				AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(),
						siteId, siteKey);
			} else {
				AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(),
						siteId, siteKey, mode, getGalnofenContext()
								.getDeviceId().getInstallId());
			}
		}

	}

	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		// A missing or zero mediaId makes the plugin unavailable, matching the check loadTakeover
		// repeats.
		return takeoverRequest.getFeature().equals("offerwall") && getEnvars().optInt(KEY_MEDIAID, 0) != 0 && getGalnofenContext().isOnline();
	}

	@Override
	public void loadTakeover(TakeoverRequest takeoverRequest) {
		int mediaId = getEnvars().optInt(KEY_MEDIAID, 0);
		// optInt without a default yields 0 when the key is absent, and only positive ids are
		// applied to the layout or the intent.
		int promotionId = getEnvars().optInt(KEY_PROMOTIONID);
		
		try
		{
			if( takeoverRequest.getFeature().equals("offerwall") )
			{
				if(mediaId != 0)
				{
					
					AppDriverPromotionLayout promotionLayout = new AppDriverPromotionLayout(takeoverRequest.getTakeoverEvent().getActivity());
					if(promotionId > 0) promotionLayout.setPromotionId(promotionId);
					promotionLayout.showPromotionView(mediaId, this.getGalnofenContext().getDeviceId().getInstallId());
	
					// The custom view is attached before onTakeoverLoad so the callback receives a
					// response that already holds the layout.
					takeoverRequest.getTakeoverResponse().setCustomView(promotionLayout);
					
					takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
	
					// Without the built-in view nothing is parked, so no dismiss is sent for this
					// request later.
					if( this.shouldShowTakeover(takeoverRequest) )
					{
						Intent i = new Intent(takeoverRequest.getTakeoverEvent().getActivity(), AppDriverFactory.getPromotionClass(takeoverRequest.getTakeoverEvent().getActivity()));
						i.putExtra("MEDIA_ID", mediaId);
						i.putExtra("IDENTIFIER", getGalnofenContext().getDeviceId().getInstallId());
						if (promotionId > 0) i.putExtra("PROMOTION_ID", promotionId);
						takeoverRequest.getTakeoverEvent().getActivity().startActivity(i);
	
						// Dismissal is deferred: the promotion runs in its own started activity,
						// and the request waits here until the host activity resumes.
						takeovers.get().add(takeoverRequest);
					}
				}
				else
				{
					TakeoverException ex = new TakeoverException(String.format("Invalid argument %s", "mediaId"));
					takeoverRequest.getTakeoverEvent().addException(ex);
					takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), ex);
				}
			}
			else
			{
				TakeoverException ex = new TakeoverException(String.format("Feature %s is not supported", takeoverRequest.getFeature()));
				takeoverRequest.getTakeoverEvent().addException(ex);
				takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), ex);
			}

		}
		catch(Exception e)
		{
			// Any exception from building the layout, calling back or starting the activity is
			// logged and reported as a takeover fail.
			logger.d(e);
			TakeoverException ex = new TakeoverException(e);
			takeoverRequest.getTakeoverEvent().addException(ex);
			takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), ex);
		}
	}

	@Override
	public void onEnvarsLoad() {

	}

	@Override
	public void onEnvarsUpdate() {
		// Unlike init, a missing siteId or siteKey leaves the current setup unchanged instead of
		// throwing.
		int siteId = getEnvars().optInt(KEY_SITEID, 0);
		String siteKey = getEnvars().optString(KEY_SITEKEY, null);
		if (siteId == 0 || siteKey == null)
			return;

		int mode = getEnvars().optInt(KEY_MODE, -1);

		if (this.currentSiteId != siteId) {
			this.currentSiteId = siteId;
			// Only test mode follows the debug envar here; verbose mode keeps whatever init set.
			AppDriverTracker.setTestMode(getEnvars().optBoolean(KEY_DEBUG,
					false));

			if (mode < 0) {
				AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(),
						siteId, siteKey);
			} else {
				AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(),
						siteId, siteKey, mode, getGalnofenContext()
								.getDeviceId().getInstallId());
			}
		}

		int refreshTime = getEnvars().optInt(KEY_REFRESHTIME, 0);
		String refreshUrl = getEnvars().optString(KEY_REFRESHURL, null);
		if (refreshTime != 0 && refreshUrl != null)
			AppDriverTracker.setRefresh(refreshTime, refreshUrl);
	}

	@Override
	public void onEvent(final String key, Map<String, String> parameters,
			final Activity activity) {
		final String appdriverCode = getPpaCodes(key);
		if (appdriverCode != null) {
			logger.d("appdriver actionComplete %s.", appdriverCode);
			// actionComplete runs later on the services handler, with the activity passed to
			// onEvent captured by the runnable.
			this.getGalnofenServices().getHandler().post(new Runnable() {
				@Override
				public void run() {
					AppDriverTracker.actionComplete(activity, appdriverCode);
				}
			});

		} else {
			logger.w("appdriver reportEvent key: %s mapping not found.", key);
		}
	}

	@Override
	public void onPurchaseEventCancel(TrackIapInfo info) {

	}

	@Override
	public void onPurchaseEventComplete(TrackIapInfo info) {
		if (this.getEnvars().optBoolean(KEY_IAPTRACKING, false)) {
			// Sent only when trackIap is true; the price is narrowed to float for the SDK call.
			AppDriverTracker.paymentComplete(info.getTransactionId(),
					info.getAppStoreSku(), (float) info.getPrice(),
					info.getQuantity(), info.getCurrency());
			logger.d("appdriver paymentComplete sent");
		}
	}

	@Override
	public void onPurchaseEventFail(TrackIapInfo info,
			HashMap<String, String> failedResponse) {

	}

	@Override
	public void onPurchaseEventRequest(TrackIapInfo info) {

	}

	@Override
	public void onRestoreEventComplete(HashMap<String, String> reponse) {

	}

	@Override
	public void onRestoreEventFail(HashMap<String, String> failedResponse) {

	}

	@Override
	public void onRestoreEventRequest() {

	}
	
	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		// Each parked request gets exactly one dismiss, since the list is cleared right after the
		// loop.
		for(TakeoverRequest takeover : takeovers.get()) {
			takeover.getCallback().onTakeoverDismiss(takeover.getTakeoverEvent());
		}
		takeovers.get().clear();
	}

	@Override
	public TakeoverRequest setDefaultValues( TakeoverRequest request) {
		// Requests without a feature default to offerwall so they pass the feature checks.
		if (request.getFeature() == null) request.setFeature("offerwall");
		return request;
	}

}
