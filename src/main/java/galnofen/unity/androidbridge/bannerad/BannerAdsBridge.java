/*
 * Entry points Unity calls for banner ads. They record banner sizes per event name or as a
 * default, start loads on the UI thread, and toggle or detach a loaded banner's view. Sizes set
 * through registerBannerAd are read by BannerAdCallbackProxy.onBannerAdInit, so they must be
 * registered before the ad initializes. The nested BannerAdResponse class resolves an object id
 * from ObjectManager and acts only when the id names a native BannerAdResponse that has a view.
 */
package galnofen.unity.androidbridge.bannerad;

import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.bannerad.BannerAds;
import galnofen.android.bannerad.BannerSize;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdsBridge
{
	/**
	 * Per-event sizes keyed by event name. An event with no entry falls back to defaultBannerSize,
	 * which stays null until the one-argument registerBannerAd is called.
	 */
	private static Map<String, BannerSize> bannerAdSizes = new HashMap<String, BannerSize>();
	private static BannerSize defaultBannerSize = null;
	
	public static BannerSize getBannerSize(String event){
		if(event != null && bannerAdSizes.containsKey(event)){
			return bannerAdSizes.get(event);
		}
		return defaultBannerSize;
	}
	
	/**
	 * The message is parsed as the cargo JSON on the UI thread. Malformed JSON is printed and no
	 * load starts.
	 */
	public static void loadBannerAd(final String name, final String message) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject cargo = new JSONObject(message);
					BannerAds.loadBannerAd(name, cargo, UnityPlayer.currentActivity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void registerBannerAd(String bannerSize) {
		// valueOf throws IllegalArgumentException for a name that is not a BannerSize constant,
		// and the previous default then stays in place.
		defaultBannerSize = BannerSize.valueOf(bannerSize);
	}
	
	public static void registerBannerAd(String event, String bannerSize) {
		// Registering an event again replaces its earlier size.
		bannerAdSizes.put(event, BannerSize.valueOf(bannerSize));
	}
	
	public static class BannerAdResponse {
		/**
		 * Only visibility changes, to INVISIBLE, so the view keeps its place in the layout and
		 * show can restore it.
		 */
		public static void hide(String objectId) {
			Object o = ObjectManager.getInstance().getObject(objectId);
			if (o != null && o instanceof galnofen.android.bannerad.BannerAdResponse) {
				final View bannerAdView = ((galnofen.android.bannerad.BannerAdResponse) o).getBannerAdView();

				if (bannerAdView != null) {
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bannerAdView.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		}

		public static void remove(String objectId) {
			Object o = ObjectManager.getInstance().getObject(objectId);
			if (o != null && o instanceof galnofen.android.bannerad.BannerAdResponse) {
				final View bannerAdView = ((galnofen.android.bannerad.BannerAdResponse) o).getBannerAdView();

				// The parent is checked before posting and again in the runnable, as the view may
				// already be detached by the time it runs.
				if (bannerAdView != null && bannerAdView.getParent() != null) {
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (bannerAdView.getParent() != null) {
								((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
							}
						}
					});
				}
			}
		}

		public static void show(String objectId) {
			Object o = ObjectManager.getInstance().getObject(objectId);
			if (o != null && o instanceof galnofen.android.bannerad.BannerAdResponse) {
				final View bannerAdView = ((galnofen.android.bannerad.BannerAdResponse) o).getBannerAdView();

				if (bannerAdView != null) {
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bannerAdView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	}
}
