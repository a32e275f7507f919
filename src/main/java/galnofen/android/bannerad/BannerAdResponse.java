/*
 * Carries the loaded banner's view to onBannerAdLoad, where the app can place it.
 */
package galnofen.android.bannerad;

import android.view.View;

public class BannerAdResponse {

	private final View bannerAdView;

	public BannerAdResponse(View bannerAdView) {
		this.bannerAdView = bannerAdView;
	}

	public View getBannerAdView() {
		return bannerAdView;
	}

}
