/*
 * Turns banner ad lifecycle callbacks into Unity callback messages under the 'IBannerAdCallback'
 * interface. Each override serializes the BannerAdEvent with toJson, adds callback-specific data,
 * and hands the map to UnityMessageFactory; GalnofenBridge then sends the result to the Unity game
 * object. onBannerAdInit fills in the banner size registered in BannerAdsBridge before sending.
 * onBannerAdLoad gives a parentless banner view RelativeLayout params and passes the view to Unity
 * through BridgedObjectUtil.
 */
package galnofen.unity.androidbridge.bannerad;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.exception.BannerAdException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.util.BridgedObjectUtil;
import galnofen.unity.androidbridge.core.util.ExceptionUtil;
import galnofen.unity.androidbridge.core.util.MethodUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdCallbackProxy extends BaseGalnofenCallbackProxy implements BannerAdCallback {

	public BannerAdCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	/**
	 * bannerSize is written only when the event carries one, and then as its enum constant name. A
	 * failed put is printed, and the partly filled object is still returned.
	 */
	private JSONObject toJson(final BannerAdEvent event) {
		JSONObject BannerAdEventObject = new JSONObject();
		try {
			BannerAdEventObject.put("event", event.getEvent());
			BannerAdEventObject.put("cargo", event.getCargo());
			if (event.getBannerSize() != null) {
				BannerAdEventObject.put("bannerSize", event.getBannerSize().name());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return BannerAdEventObject;
	}
	
	@Override
	public void onBannerAdDismiss(final BannerAdEvent event) {
		GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), MethodUtil.getCurrentMethodName(), "IBannerAdCallback",new HashMap<String, Object>(){{
			put("bannerAdEvent", toJson(event));
		}}));
	}

	@Override
	public void onBannerAdFail(final BannerAdEvent event, final BannerAdException exception) {
		GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), MethodUtil.getCurrentMethodName(), "IBannerAdCallback",new HashMap<String, Object>(){{
			put("bannerAdEvent", toJson(event));
			// Exception fields from ExceptionUtil are merged into the same params map as
			// bannerAdEvent. A null exception simply omits them.
			if (exception != null) putAll(ExceptionUtil.toMap(exception));
		}}));
	}

	@Override
	public void onBannerAdInit(final BannerAdEvent event) {
		// The size is looked up by the event name: a size registered for that event wins,
		// otherwise the default applies. When neither is set the size is null, and toJson then
		// leaves it out.
		event.setBannerSize(BannerAdsBridge.getBannerSize(event.getEvent()));
		GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), MethodUtil.getCurrentMethodName(), "IBannerAdCallback",new HashMap<String, Object>(){{
			put("bannerAdEvent", toJson(event));
		}}));
	}

	@Override
	public void onBannerAdLoad(final BannerAdEvent event, final BannerAdResponse response) {
		final View bannerAdView = response.getBannerAdView();
		// A view already held in ObjectManager is treated as already reported, so nothing is
		// re-laid out and no message is sent.
		if (! ObjectManager.getInstance().containsObject(bannerAdView)) {
			
			if (bannerAdView != null) {
				if (bannerAdView.getParent() == null) {
					// Only a view that is not yet attached gets new params. It keeps its own width
					// and height when both are positive; e.g. 320x50 is kept, while MATCH_PARENT
					// (-1) or 0 falls back to WRAP_CONTENT. RelativeLayout params are used because
					// NativeUIView places views inside a RelativeLayout.
					bannerAdView.setLayoutParams(bannerAdView.getLayoutParams() != null ?
							bannerAdView.getLayoutParams().height > 0 && bannerAdView.getLayoutParams().width > 0 ?
							new RelativeLayout.LayoutParams(bannerAdView.getLayoutParams().width, bannerAdView.getLayoutParams().height) :
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT) :
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				}
			}
			
			GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), MethodUtil.getCurrentMethodName(), "IBannerAdCallback",new HashMap<String, Object>(){{
				put("bannerAdEvent", toJson(event));
				try {
					// If this put fails, it is printed and the bannerAdResponse key is left out,
					// while bannerAdEvent is still sent.
					put("bannerAdResponse", new JSONObject().put("bannerAdView", BridgedObjectUtil.toJson(ObjectManager.getInstance(),bannerAdView)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}}));
		}
	}

}
