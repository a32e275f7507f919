/*
 * Wraps a Facebook service for sign-in, Graph requests and dialogs. Each static call reports to
 * the matching callback from the Galnofen instance's callback center, with the caller's cargo
 * where given. The active session is the only shared state: login opens it, logout closes it, and
 * requests and dialogs take their access token from it, or null when there is none.
 */
package galnofen.android.facebook;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import facebook.FacebookService;
import galnofen.android.Galnofen;
import galnofen.android.facebook.exception.FacebookApiException;
import galnofen.android.facebook.exception.FacebookDialogException;
import galnofen.android.facebook.exception.FacebookSessionException;

/**
 * Facebook sign-in, Graph API calls and dialogs. Each result goes to the registered Facebook
 * callbacks, with the caller's cargo.
 */
public class Facebook {

	public enum HttpMethod {
		GET, POST, DELETE
	}

	/** The open session, or null when logged out. */
	public static FacebookService.Session getActiveSession() {
		return FacebookService.getActiveSession();
	}

	public static boolean isLoggedIn() {
		return getActiveSession() != null;
	}

	public static void loginForRead(Activity activity) {
		loginForRead(activity, new ArrayList<String>());
	}

	public static void loginForRead(Activity activity, List<String> permissions) {
		// Read login opens with publish false. An IllegalArgumentException from opening becomes a
		// session exception, and the login callback is called in either case.
		login(permissions, false);
	}

	public static void loginForPublish(Activity activity, List<String> permissions) {
		login(permissions, true);
	}

	private static void login(List<String> permissions, boolean publish) {
		FacebookSessionException e = null;
		try {
			FacebookService.open(permissions, publish);
		} catch (IllegalArgumentException ex) {
			e = new FacebookSessionException(ex.getMessage());
		}
		callback(FacebookSessionCallback.class).onFacebookLogin(e);
	}

	public static void logout() {
		FacebookService.close();
		// The logout callback always gets a null exception.
		callback(FacebookSessionCallback.class).onFacebookLogout(null);
	}

	/** Asks first for the permissions the session lacks, then calls the graph path. */
	public static void executeApi(Activity activity, String graphPath, Bundle params, List<String> permissions,
			HttpMethod method, JSONObject cargo) {
		Map<String, Object> graphObject = new HashMap<String, Object>();
		FacebookApiException e = null;
		try {
			// New permissions are requested only when a session is open; without one, the request
			// goes out with a null token.
			if (isLoggedIn()) {
				getActiveSession().requestNewPermissions(permissions);
			}
			JSONObject response = FacebookService.request(accessToken(), graphPath, params, method.name());
			// The response's top-level keys are copied into a map. On a Graph error the map stays
			// empty, and the exception carries the status, type and code.
			for (Iterator<String> keys = response.keys(); keys.hasNext();) {
				String key = keys.next();
				graphObject.put(key, response.opt(key));
			}
		} catch (FacebookService.GraphError error) {
			e = new FacebookApiException(error.status, error.getMessage(), error.type, error.code);
		}
		callback(FacebookApiCallback.class).onFacebookApiRespond(graphObject, cargo, e);
	}

	public static boolean canPresentShareDialog(Activity activity) {
		return FacebookService.canPresentShareDialog();
	}

	public static void showDialog(Activity activity, String action, Bundle params, JSONObject cargo) {
		Bundle data = null;
		FacebookDialogException e = null;
		try {
			// data stays null when the dialog raises a Graph error.
			data = FacebookService.dialog(accessToken(), action, params);
		} catch (FacebookService.GraphError error) {
			e = new FacebookDialogException(error.getMessage());
		}
		callback(FacebookDialogCallback.class).onFacebookDialogRespond(data, cargo, e);
	}

	public static void showShareDialog(Activity activity, Bundle params, JSONObject cargo) {
		showDialog(activity, "share", params, cargo);
	}

	public static void showOpenGraphActionDialog(Activity activity, Bundle params, JSONObject cargo) {
		showDialog(activity, "share_open_graph", params, cargo);
	}

	private static String accessToken() {
		return isLoggedIn() ? getActiveSession().getAccessToken() : null;
	}

	/**
	 * The callback is looked up on the Galnofen singleton, so Galnofen must be set up before any
	 * of these calls.
	 */
	private static <T> T callback(Class<T> callbackInterface) {
		return Galnofen.getInstance().getCallbackCenter().getCallback(callbackInterface);
	}

}
