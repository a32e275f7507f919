package galnofen.android.bannerad;

import galnofen.android.bannerad.exception.BannerAdException;
import galnofen.android.core.callback.GalnofenCallback;

/**
 * A banner ad load: init before the ad is asked for (the place to set the event's size), then
 * load with the ad's view, or fail; dismiss once the banner is tapped.
 */
public interface BannerAdCallback extends GalnofenCallback {

	/**
	 * The size set on the event here is the size the ad is asked for.
	 */
	void onBannerAdInit(BannerAdEvent event);

	/**
	 * The response carries the view to place in the layout.
	 */
	void onBannerAdLoad(BannerAdEvent event, BannerAdResponse response);

	void onBannerAdFail(BannerAdEvent event, BannerAdException exception);

	void onBannerAdDismiss(BannerAdEvent event);

}
