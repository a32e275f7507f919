/*
 * Shows AdColony V4VC video ads as takeovers for the "video" feature. init reads appId and store
 * from the envars and collects the zone ids marked for caching, and initAdcolony configures the
 * SDK on the first activity seen by init, onCreate or loadTakeover. The isAdcolonyReady flag
 * records that configuration and gates isAvailable. loadTakeover reports the load to the request
 * callback, then, if the response asks for the built-in view, shows an ad built from the request
 * params and turns its finish result into a fail or a dismiss. Activity pause and resume are
 * passed on to the SDK.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.takeover.exception.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Video Takeover.
 * 
 * 
 * Envars
 * <pre>{
 *  "appId": "my adcolony app id",
 *  "store": "google",
 *  "skippable": true
 *}</pre>
 * 
 * Feature Params ("video"), keyed by zone id
 * <pre>{
 *  "my zone id": { "cache": true }
 *}</pre>
 * 
 */
@Plugin(version="2.4", preload=true, ensureExist="com.jirbo.adcolony.AdColony")
public class AdcolonyPlugin extends BasePlugin implements ActivityLifecycleCallback, galnofen.android.core.plugin.interfaces.Plugin, TakeoverPlugin {
	
	private static Logger log = new Logger(AdcolonyPlugin.class);
	
	private String appid;
	private AdColonyV4VCAd adColonyVideoAd;
	private String store;
	/**
	 * Zone ids handed to AdColony.configure; they are read only while the ready flag is still
	 * false, so changes after the first configure do not reach the SDK.
	 */
	private ArrayList<String> zoneids = new ArrayList<String>();
	private AtomicBoolean isAdcolonyReady = new AtomicBoolean(false);
	
	/**
	 * Builds metadata such as "version:1.0,store:google,skippable" for version name 1.0, store
	 * google and skippable true; the store part is dropped when store is null or empty, and the
	 * skippable part when the envar is false or absent.
	 */
	private void initAdcolony(Activity activity) {
		String[] zoneIdsArray = zoneids.toArray(new String[zoneids.size()]);
		
		if (!isAdcolonyReady.get()) {
			// Important to set the device id to match Galnofen's install id
			com.jirbo.adcolony.AdColony.setDeviceID(this.getGalnofenContext().getDeviceId().getInstallId());
			
			String metaData = "version:" + getGalnofenContext().getPackageVersionName();

			if (store != null && store.length() > 0) {
				metaData += ",store:" + store;
			}

			if (getEnvars().optBoolean("skippable")) {
				metaData += ",skippable";
			}

			com.jirbo.adcolony.AdColony.configure(activity, metaData, appid, zoneIdsArray);
			
			com.jirbo.adcolony.AdColony
			.addV4VCListener( new com.jirbo.adcolony.AdColonyV4VCListener() {
				@Override
				public void onAdColonyV4VCReward(com.jirbo.adcolony.AdColonyV4VCReward reward) {
					log.d("success=" + reward.success() + " earned=" + reward.amount());
				}
			} );
		}
		
		isAdcolonyReady.set(true);
	}
	
	@Override
	public void init() {
		
		appid = getEnvars().optString("appId");
		// optString without a default returns an empty string for a missing key, so an absent
		// appId ends up in this exception.
		if(appid.equals(""))
		{
			throw new RuntimeException("[AdcolonyPlugin]Parse Envars Error");
		}
		
		store = getEnvars().optString("store", "google");
		
		JSONObject jsonFeatureParams = getFeatureParams("video");
		if( jsonFeatureParams != null )
		{
			// Load up the videos to show
			zoneids.clear();
			// Keeps only zones whose entry has cache set to true: {"z1":{"cache":true},"z2":{}}
			// gives [z1].
			Iterator<String> iter = jsonFeatureParams.keys();
			while(iter.hasNext()) {
				String key = iter.next();
				if( JsonHelper.traverse(jsonFeatureParams, key, "cache").asBoolean(false) ) {
					zoneids.add(key);
				}
			}
		}
		
		// Optional. Initialise default values if there is already an activity
		if( getGalnofenServices() != null && getGalnofenServices().getActivityLifecycleHandler() != null &&
			getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity() != null) {
			// Without a current activity, configuration waits for onCreate or the first
			// loadTakeover.
			initAdcolony( getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity() );
		}
		
	}
	
	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		// The ready flag is set only by initAdcolony, so this stays false until an activity has
		// been used to configure the SDK.
		return takeoverRequest.getFeature().equals("video") && getGalnofenContext().isOnline() && isAdcolonyReady.get();
	}
	
	@Override
	public void loadTakeover(final TakeoverRequest takeoverRequest) {
		
		if( takeoverRequest.getFeature().equals("video") )
		{
			final String event = takeoverRequest.getTakeoverEvent().getEvent();
			
			initAdcolony( takeoverRequest.getTakeoverEvent().getActivity() );
			
			// Load is reported before the built-in view check, so the response flag is read after
			// the callback has handled the loaded response.
			takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
			
			if( takeoverRequest.getTakeoverResponse().isShowBuiltInView() )
			{
				if(takeoverRequest.getParams() != null)
				{
					// Replaces any earlier ad held in adColonyVideoAd; the listener reports a fail
					// for no fill or not shown, and a dismiss otherwise.
					adColonyVideoAd = new AdColonyV4VCAd(takeoverRequest.getParams()).withListener(new AdColonyAdListener() {
						
						@Override
						public void onAdColonyAdStarted(AdColonyAd ad) {
							log.d("onAdColonyAdStarted");
						}
						
						@Override
						public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
							log.d("onAdColonyAdAttemptFinished");
							
							if (ad.noFill()) {
								TakeoverException ex = new TakeoverException("AdColony ad have no fill");
								takeoverRequest.getTakeoverEvent().addException(ex);
								takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), ex);
							} else if (ad.notShown()) {
								TakeoverException ex = new TakeoverException("AdColony ad have not shown");
								takeoverRequest.getTakeoverEvent().addException(ex);
								takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), ex);
							} else {
								takeoverRequest.getCallback().onTakeoverDismiss(takeoverRequest.getTakeoverEvent());
							}
						}
					});
					
					log.d("Available views: " + adColonyVideoAd.getAvailableViews());
					adColonyVideoAd.show();
				}
				else
				{
					// With no params there is nothing to build the ad from, so the request fails
					// with the event name in the message.
					String message = "No event " + event;
					log.w(message);
					TakeoverException ex = new TakeoverException(message);
					takeoverRequest.getTakeoverEvent().addException(ex);
					takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), ex);
				}
			}
			else
			{
				// Every failure in this method records the exception on the event first and then
				// calls onTakeoverFail with that same exception.
				TakeoverException ex = new TakeoverException(String.format("Not showing %s takeover. Reason: [takeoverResponse showBuiltInView] not called", "AdColony"));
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

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Configuring before the base handling makes the SDK ready from the first created
		// activity, before any takeover is requested.
		initAdcolony(activity);
		
		super.onCreate(activity, savedInstanceState);
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		com.jirbo.adcolony.AdColony.pause();
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		com.jirbo.adcolony.AdColony.resume(activity);
	}

	@Override
	public TakeoverRequest setDefaultValues( TakeoverRequest request) {
		// Requests that name no feature are treated as video, so they pass the feature checks in
		// isAvailable and loadTakeover.
		if (request.getFeature() == null) request.setFeature("video");
		return request;
	}
}
