package galnofen.android.pushnotification.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.Galnofen;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.util.Logger;

/**
 * The manifest's GCM receiver: a push whose data holds a "message" (a message's JSON) is routed
 * like the server's other messages, while the SDK runs.
 */
public class GooglePushReceiver extends BroadcastReceiver {

	private static final Logger log = new Logger(GooglePushReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		// A push without "message", or one arriving while the SDK is not running, is dropped.
		if (message != null && Galnofen.getInstance() != null) {
			try {
				MessageRouter.routeMessage(new JSONObject(message), Galnofen.getInstance().getGalnofenServices().getMessageHandlerRegistry());
			} catch (JSONException e) {
				// Malformed message JSON is logged at debug level and dropped.
				log.d(e);
			}
		}
	}

}
