// The NativeX example: initializes the monetization SDK and opens its session the way W3iPlugin does at
// its init (that plugin is another issue's), and prints what the SDK reports to the app as "[NativeX] ...".
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.OnSDKResult;
import com.nativex.monetization.listeners.SessionListener;
import com.unity3d.player.UnityPlayer;

import galnofen.android.Galnofen;

public class NativeXExample {

	/** Initializes the SDK for the NativeX app (a line of example/unity-calls.txt). */
	public static void init(int appId, String applicationName) {
		ApplicationInputs inputs = new ApplicationInputs();
		inputs.setAppId(appId);
		inputs.setApplicationName(applicationName);
		inputs.setPackageName(UnityPlayer.currentActivity.getPackageName());
		inputs.setPublisherUserId(Galnofen.getDeviceId().getInstallId());
		MonetizationManager.initialize(UnityPlayer.currentActivity, inputs);
		MonetizationManager.setSDKResultListener(new OnSDKResult() {
			@Override
			public void onResult(SDKResult result, Integer type) {
				System.out.println("[NativeX] " + result + " " + type);
			}
		});
		MonetizationManager.createSession(new SessionListener() {
			@Override
			public void createSessionCompleted(boolean sessionStatus, boolean isOfferWallEnabled, String sessionStatusMessage) {
				System.out.println("[NativeX] session " + sessionStatus + ", offer wall " + isOfferWallEnabled + ": " + sessionStatusMessage);
			}
		});
	}
}
