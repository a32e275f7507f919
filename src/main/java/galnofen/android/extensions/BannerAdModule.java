/*
 * Loads banner ads per event. loadBannerAd tells the BannerAdCallback that the event starts,
 * stores the event under the exact payload object it sends, and runs the load API method. The
 * handler finds the event again through that payload object. It then builds a TextView from the
 * reply's bannerAd object and passes it on in a BannerAdResponse, or passes a BannerAdException on
 * failure. boot must run before any load.
 */
package galnofen.android.extensions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.IdentityHashMap;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.BannerSize;
import galnofen.android.bannerad.exception.BannerAdException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for an event's banner ad and makes its view: the ad's text on its colour, in
 * the event's size (BANNER when none was set at init). A tap opens the ad's link and dismisses it.
 */
public class BannerAdModule implements Module {

	/**
	 * API method name used both for the request and for the handler that receives its reply.
	 */
	public static final String LOAD = "bannerad.load";

	private Galnofen galnofen;
	/** The events whose ads are being loaded, by the payload sent for them. */
	private final Map<JSONObject, BannerAdEvent> loading = new IdentityHashMap<JSONObject, BannerAdEvent>();

	public static BannerAdModule getModule() throws ModuleNotFoundException {
		if (Galnofen.getInstance() == null) {
			throw new ModuleNotFoundException("Galnofen is not started");
		}
		return (BannerAdModule) Galnofen.getInstance().getModule(BannerAdModule.class);
	}

	@Override
	public void boot(Galnofen galnofen) {
		this.galnofen = galnofen;
		galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new BasicApiHandler() {
			@Override
			public String getApiMethod() {
				return LOAD;
			}

			@Override
			public void handleResponse(Api api, ApiPayload payload) {
				// The map compares keys by identity, so two loads for the same event name stay
				// apart; the lookup works only when the request's payload is the same object that
				// loadBannerAd stored.
				BannerAdEvent event = loading.remove(api.getPayload());
				callback().onBannerAdLoad(event, new BannerAdResponse(bannerAdView(event, payload.getPayload().optJSONObject("bannerAd"))));
			}

			@Override
			public void handleFailure(Api api, ApiPayload payload) {
				GalnofenException e = api.getExceptions().get(0);
				// The failure carries the first recorded exception's message and keeps that
				// exception as its cause.
				callback().onBannerAdFail(loading.remove(api.getPayload()), new BannerAdException(e.getMessage(), e));
			}
		});
	}

	public void loadBannerAd(String name, JSONObject cargo, Activity activity) throws JSONException {
		BannerAdEvent event = new BannerAdEvent(name, cargo, activity);
		// The init callback runs before the request, so it can still set the event's banner size
		// that bannerAdView reads later.
		callback().onBannerAdInit(event);
		JSONObject payload = new JSONObject().put("event", name);
		// Stored before execute, so the entry already exists whenever the reply arrives.
		loading.put(payload, event);
		galnofen.getGalnofenServices().getApiManager().execute(LOAD, payload);
	}

	private BannerAdCallback callback() {
		return galnofen.getCallbackCenter().getCallback(BannerAdCallback.class);
	}

	private View bannerAdView(final BannerAdEvent event, final JSONObject bannerAd) {
		BannerSize size = event.getBannerSize() != null ? event.getBannerSize() : BannerSize.BANNER;
		// Sizes are multiplied by the screen density to get pixels: a width of 320 at density 2.0
		// gives 640.
		float density = event.getActivity().getResources().getDisplayMetrics().density;
		TextView view = new TextView(event.getActivity());
		view.setText(bannerAd.optString("text"));
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		// Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
		view.setBackgroundColor(Color.parseColor(bannerAd.optString("color")));
		view.setLayoutParams(new ViewGroup.LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens the link with ACTION_VIEW from the view's context, then reports the
				// ad as dismissed.
				v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerAd.optString("link"))));
				callback().onBannerAdDismiss(event);
			}
		});
		return view;
	}

}
