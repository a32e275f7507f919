package galnofen.android.bannerad;

import android.app.Activity;

import org.json.JSONObject;

/** The event a banner ad was asked for, with the app's cargo and the banner's size. */
public class BannerAdEvent {

	private final String event;
	private final JSONObject cargo;
	private final Activity activity;
	/**
	 * Null until a callback sets it, in onBannerAdInit.
	 */
	private BannerSize bannerSize;

	public BannerAdEvent(String event, JSONObject cargo, Activity activity) {
		this.event = event;
		this.cargo = cargo;
		this.activity = activity;
	}

	public String getEvent() {
		return event;
	}

	public JSONObject getCargo() {
		return cargo;
	}

	public Activity getActivity() {
		return activity;
	}

	public BannerSize getBannerSize() {
		return bannerSize;
	}

	public void setBannerSize(BannerSize bannerSize) {
		this.bannerSize = bannerSize;
	}

}
