/*
 * Static facade Unity calls into for the core SDK. It runs APIs from JSON strings, returns device
 * id, geo-IP location, opt-out state and cargo as JSON strings, and registers API handlers whose
 * results come back to Unity. Messages back go through sendMessageToUnity, which calls
 * HandleMessage on the game object named GalnofenGameObject. The nested NativeUIView places
 * retained native views in one shared RelativeLayout laid over the Unity activity, and TextMessage
 * reads text from a retained message object. Both find their objects by ids that ObjectManager
 * hands out.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import galnofen.android.GeoIPLocation;
import galnofen.android.Galnofen;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.services.DeviceId;

import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenBridge {
	
	public static final String GALNOFEN_UNITY_LOG_TAG = "UnityAndroidBridge";
	public static class NativeUIView {
		public enum UIPosition {
			TOP_CENTER,
			BOTTOM_CENTER
		}
		
		/**
		 * Created on first use and then reused, so every shown view shares one full-screen overlay
		 * on the current activity.
		 */
		private static RelativeLayout viewContainer = null;
		
		/**
		 * Must run on the UI thread because it adds a content view, and both show methods call it
		 * only from their runnables. The container is set non-clickable so that it does not
		 * consume touches on its own.
		 */
		private static RelativeLayout getViewContainer() {
			if (viewContainer == null) {
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				viewContainer = new RelativeLayout(UnityPlayer.currentActivity);
				UnityPlayer.currentActivity.addContentView(viewContainer, params);
				viewContainer.setClickable(false);
			}
			return viewContainer;
		}
		
		/**
		 * Ids that are unknown, or that do not name a View, are ignored without any message.
		 */
		public static void hide(String objectId) {
			Object o = ObjectManager.getInstance().getObject(objectId);
			if (o != null && o instanceof View) {
				final View view = (View) o;
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.INVISIBLE);
					}
				});
			}
		}

		/**
		 * Detaches the view from whatever parent it has. A later show re-adds the view, because
		 * show attaches it whenever its parent is null.
		 */
		public static void remove(String objectId) {
			Object o = ObjectManager.getInstance().getObject(objectId);
			if (o != null && o instanceof View) {
				final View view = (View) o;
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (view.getParent() != null) {
							((ViewGroup) view.getParent()).removeView(view);
						}
					}
				});
			}
		}

		/**
		 * x and y are pixel margins from the bottom-left corner of the overlay; e.g. x=10, y=20
		 * puts the view's left edge 10 px in and its bottom edge 20 px up. The view must already
		 * carry layout params, since their width and height are copied.
		 */
		public static void show(String objectId, final int x, final int y) {
			Object o = ObjectManager.getInstance().getObject(objectId);
			if (o != null && o instanceof View) {
				final View view = (View) o;
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RelativeLayout.LayoutParams params =
								new RelativeLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
						
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						params.leftMargin = x;
						params.bottomMargin = y;
						view.setLayoutParams(params);
						view.setVisibility(View.VISIBLE);
						
						// Params and visibility are applied first, and the view is attached only
						// when it has no parent, so calling show again just moves it.
						if (view.getParent() == null) {
							getViewContainer().addView(view);
						}
					}
				});
			}
		}

		/**
		 * uiPosition must be a UIPosition constant name such as BOTTOM_CENTER, because valueOf
		 * throws on any other value inside the UI runnable. A view with no layout params gets
		 * WRAP_CONTENT.
		 */
		public static void show(String objectId, final String uiPosition) {
			Object o = ObjectManager.getInstance().getObject(objectId);
			if (o != null && o instanceof View) {
				final View view = (View) o;
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RelativeLayout.LayoutParams params;
						if (view.getLayoutParams() != null) {
							params =
									new RelativeLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
						} else {
							params =
									new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);
						}
						
						UIPosition position = UIPosition.valueOf(uiPosition);
						switch (position) {
						case BOTTOM_CENTER:
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							params.addRule(RelativeLayout.CENTER_HORIZONTAL);
							break;
						case TOP_CENTER:
							params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							params.addRule(RelativeLayout.CENTER_HORIZONTAL);
							break;
						}
						
						view.setLayoutParams(params);
						view.setVisibility(View.VISIBLE);
						
						if (view.getParent() == null) {
							getViewContainer().addView(view);
						}
					}
				});
			}
		}
	}
	
	public static class TextMessage {
		/**
		 * Returns the text for the given channel, or null when the id is unknown or does not name
		 * a TextMessage.
		 */
		public static String getText(String objectId, String channel) {
			Object o = ObjectManager.getInstance().getObject(objectId);
			if (o != null && o instanceof galnofen.android.message.TextMessage) {
				return ((galnofen.android.message.TextMessage) o).getText(channel);
			}
			return null;
		}
	}
	
	public static final String HandleMessageMethod = "HandleMessage";
	public static final String GalnofenGameObject = "GalnofenGameObject";


	/**
	 * Malformed payload JSON is printed and the API is not run, and nothing is reported back to
	 * Unity in that case.
	 */
	public static void executeApi(String apiMethod, String apiPayload) {
		try {
			Galnofen.executeApi(apiMethod, new JSONObject(apiPayload));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String getCargo() {
		return Galnofen.getCargo().toString();
	}

	/**
	 * Each DeviceId field goes under a fixed key, and a null field leaves its key out because
	 * JSONObject.put removes a key given null. A failing put is printed, and the object built so
	 * far is still returned.
	 */
	public static String getDeviceId() {
		DeviceId deviceId = Galnofen.getDeviceId();
		JSONObject deviceIdObject = new JSONObject();
		try {
			deviceIdObject.put("androidId", deviceId.getAndroidId());
			deviceIdObject.put("installId", deviceId.getInstallId());
			deviceIdObject.put("telephonyDeviceId", deviceId.getTeleponyDeviceId());
			deviceIdObject.put("serialNo", deviceId.getSerialNo());
			deviceIdObject.put("openUdid", deviceId.getOpenUdid());
			deviceIdObject.put("mac", deviceId.getMacAddress());
			deviceIdObject.put("odin1", deviceId.getOdin1());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return deviceIdObject.toString();
	}

	/**
	 * The three fields are nested under a 'GeoIPLocation' key rather than placed at the top level.
	 */
	public static String getGeoIPLocation() {
		GeoIPLocation geoIPLocation = Galnofen.getGeoIPLocation();
		JSONObject geoIPLocationObject = new JSONObject();

		try {
			JSONObject geoIPLocationInnerObject = new JSONObject();
			geoIPLocationInnerObject.put("city", geoIPLocation.getCity());
			geoIPLocationInnerObject.put("country", geoIPLocation.getCountry());
			geoIPLocationInnerObject.put("region", geoIPLocation.getRegion());
			geoIPLocationObject.put("GeoIPLocation", geoIPLocationInnerObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return geoIPLocationObject.toString();
	}

	public static String getOptOut() {
		return Galnofen.getOptOut().toJson().toString();
	}


	public static boolean isReady() {
		return Galnofen.isReady();
	}

	/**
	 * Each call makes a new handler bound to apiMethod, and its results reach Unity as 'api'
	 * messages. handleFailure includes the API's exception messages; handleResponse passes null,
	 * so no exceptions array is added.
	 */
	public static void registerApiHanlder(final String apiMethod) {
		BasicApiHandler apiHandler = new BasicApiHandler() {
			@Override
			public String getApiMethod() {
				return apiMethod;
			}

			@Override
			public void handleFailure(Api api, ApiPayload payload) {
				sendMessageToUnity(UnityMessageFactory.createApiMessage(getApiMethod(), "handleFailure", payload.getPayload(), api.getExceptions()));
			}

			@Override
			public void handleResponse(Api api, ApiPayload payload) {
				sendMessageToUnity(UnityMessageFactory.createApiMessage(getApiMethod(), "handleResponse", payload.getPayload(), null));
			}
		};
		Galnofen.registerApiHandler(apiHandler);
	}


	/**
	 * UnitySendMessage hands the string to the HandleMessage method of the Unity object named
	 * GalnofenGameObject. The message is also logged at debug level.
	 */
	public static void sendMessageToUnity(String message) {
		UnityPlayer.UnitySendMessage(GalnofenGameObject, HandleMessageMethod, message);
		Log.d(GALNOFEN_UNITY_LOG_TAG, "UnityMessage Sent to Unity:" +  message);
	}

	public static void sendMessageToUnity(JSONObject message) {
		sendMessageToUnity(message.toString());
	}

	public static void setOptOutAdTracking(boolean adTracking){
		Galnofen.getOptOut().setAdTracking(adTracking);
	}

	public static void setOptOutLocationTracking(boolean locationTracking){
		Galnofen.getOptOut().setLocationTracking(locationTracking);
	}
	
	public static void setOptOutUsageTracking(boolean usageTracking){
		Galnofen.getOptOut().setUsageTracking(usageTracking);
	}
}
