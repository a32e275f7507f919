/*
 * Wraps a Google+ PlusClient as a plugin and reports login and logout outcomes through
 * GooglePlusSessionCallback. The client is rebuilt and connected whenever environment variables
 * load or update, and it connects and disconnects with activity start and stop. A sign-in failure
 * that Play services can resolve is cached in onConnectionFailed, and its resolution activity is
 * launched only while a login() call is pending; onActivityResult then reconnects or reports a
 * cancellation. After onConnected, a background thread fetches an OAuth token and the profile and
 * passes them to the "setGp" API call. +1 buttons are created on request, initialized on the main
 * handler and held weakly, so onResume re-initializes only the ones still alive.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.extensions.AppEventModule;
import galnofen.android.googleplus.GooglePlusOneButtonCallback;
import galnofen.android.googleplus.GooglePlusSessionCallback;
import galnofen.android.googleplus.exception.GooglePlusClientNotConnectedException;
import galnofen.android.googleplus.exception.GooglePlusSessionCancelledException;
import galnofen.android.googleplus.exception.GooglePlusSessionException;
import galnofen.android.googleplus.impl.GooglePlusOneButtonMethodHandler;
import galnofen.android.googleplus.impl.SetGPApiHandler;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "1.0", preload = true)
public class GoogleplusPlugin extends BasePlugin implements
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
		PlusClient.OnAccessRevokedListener, PlusOneButton.OnPlusOneClickListener, ActivityLifecycleCallback,
			EnvarsLifecycleCallback, galnofen.android.core.plugin.interfaces.Plugin {

	/**
	 * Shared by the sign-in resolution and the token consent intent launched from onConnected, so
	 * onActivityResult cannot tell the two apart.
	 */
	public static final int GOOGLE_PLUS_REQUEST_CODE = 7461283;
	/**
	 * Used both when initializing +1 buttons and when starting the intent from a +1 click.
	 */
	private static final int GOOGLE_PLUS_ONE_REQUEST_CODE = 33415;
	/**
	 * Passed to the Play services error dialog; the failure is reported when the dialog is
	 * dismissed, not from an activity result.
	 */
	private static final int GOOGLE_PLAY_SERVICES_REQUEST_CODE = 9487324;
	private static Logger log = new Logger(GoogleplusPlugin.class, "GooglePlus");

	private PlusClient mPlusClient = null;
	/**
	 * Holds only a SIGN_IN_REQUIRED result that has a resolution, and is cleared once that
	 * resolution is started.
	 */
	private ConnectionResult cachedConnectionResult = null;
	/**
	 * Marks a sign-in as pending. It is set by login() and by a RESULT_OK resolution, and cleared
	 * on connect, on logout and just before a resolution starts. While it is false, connects from
	 * onStart or envars changes that need sign-in are cached silently instead of opening any UI.
	 */
	private final AtomicBoolean shouldHandleSignInUsingConnectionResult = new AtomicBoolean(false);
	private PlusOneButtonRegistry plusOneButtonRegistry = new PlusOneButtonRegistry();
	/**
	 * True from onConnected until a disconnect, revoke, logout or cancelled login.
	 */
	private AtomicBoolean isLoggedIn = new AtomicBoolean(false);

	/**
	 * Other failures are ignored here, so an earlier cached sign-in result stays in place.
	 */
	private void cacheSignInConnectionResult(ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()
				&& connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
			this.cachedConnectionResult = connectionResult;
		}
	}

	/**
	 * Reads envars "activities" as strings for setActions. An entry that getString rejects is
	 * logged and skipped, and a null array gives an empty array; for example, ["a","b"] becomes
	 * {"a","b"}.
	 */
	private String[] getVisibleActivities() {
		JSONArray visibleActivitiesJsonArray = JsonHelper.traverse(getEnvars(), "activities").asJSONArray();
		String[] result;
		if (visibleActivitiesJsonArray != null) {
			List<String> visibleActivitiesList = new LinkedList<String>();
			for (int i = 0; i < visibleActivitiesJsonArray.length(); i++) {
				try {
					visibleActivitiesList.add(visibleActivitiesJsonArray
							.getString(i));
				} catch (Exception e) {
					log.d(e);
				}
			}
			result = visibleActivitiesList.toArray(new String[0]);

		} else {
			result = new String[0];
		}
		return result;
	}

	private boolean haveCachedSignInResolvableIntent() {
		return null != cachedConnectionResult
				&& cachedConnectionResult.hasResolution()
				&& cachedConnectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED;
	}

	/**
	 * Returns true only when the resolution activity was actually started. On SendIntentException
	 * the cached result is kept and the error goes to the session callback as a failed login.
	 */
	private boolean signInHandledUsingCachedConnectionResult() {
		boolean triggeredResolution = false;
		if (haveCachedSignInResolvableIntent()
				&& shouldHandleSignInUsingConnectionResult.get()) {
			try {
				// Cleared before starting, so one pending sign-in launches at most one resolution.
				shouldHandleSignInUsingConnectionResult.set(false);
				cachedConnectionResult.startResolutionForResult(
						getGalnofenServices().getActivityLifecycleHandler()
								.getCurrentActivity(), GOOGLE_PLUS_REQUEST_CODE);
				// Once used, the cached result is dropped, so a later failure has to be cached
				// again before another resolution.
				cachedConnectionResult = null;
				triggeredResolution = true;
			} catch (IntentSender.SendIntentException e) {
				log.e(e);
				getCallbackCenter().getCallback(
						GooglePlusSessionCallback.class).onGooglePlusLogin(new GooglePlusSessionException(e));
			}
		}
		return triggeredResolution;
	}

	/**
	 * Null until onEnvarsLoad or onEnvarsUpdate builds the client.
	 */
	public PlusClient getPlusClient() {
		return mPlusClient;
	}

	@Override
	public void init() {
		getGalnofenServices().getMethodHandlerRegistry().registerMethodHandler(
				new GooglePlusOneButtonMethodHandler(this));
		getGalnofenServices().getApiHandlerRegistry().registerApiHandler(
				new SetGPApiHandler());
	}

	public boolean isLoggedIn() {
		return isLoggedIn.get();
	}

	/**
	 * Builds the button on the calling thread, then posts to the services handler. There the
	 * button callback receives it before it is registered and initialized with the url. A null url
	 * is only logged at debug level and no callback fires.
	 */
	public void loadPlusOneButton(final String url) {
		try {
			if (url != null) {
				final PlusOneButton plusOneButton = new PlusOneButton(
						getGalnofenContext().getContext());
				// Clicks are routed to onPlusOneClick.
				plusOneButton.setOnPlusOneClickListener(this);
				getGalnofenServices().getHandler().post(new Runnable() {

					@Override
					public void run() {
						try {
							getCallbackCenter()
									.getCallback(GooglePlusOneButtonCallback.class)
									.onGooglePlusOneButtonLoad(plusOneButton);
							GoogleplusPlugin.this.plusOneButtonRegistry
									.registerAndInitPlusOneButton(plusOneButton, url);
						} catch (Exception e) {
							log.e(e);
						}
					}
				});
			} else {
				throw new GooglePlusClientNotConnectedException(
						"Google+ client not found");
			}
		} catch (Throwable e) {
			log.d(e);
		}
	}

	/**
	 * When already logged in, this reports success at once with a null error. Otherwise it needs a
	 * built client and available Play services. A GooglePlusSessionException thrown in either
	 * branch reaches the session callback through the final catch, and an exception from the
	 * callback itself is only logged.
	 */
	public void login() {
		try {
			if (isLoggedIn()) {
				getCallbackCenter().getCallback(
						GooglePlusSessionCallback.class).onGooglePlusLogin(null);
			} else {
				if (mPlusClient != null) {
					int availableResult = GooglePlayServicesUtil
							.isGooglePlayServicesAvailable(getGalnofenContext()
									.getContext());
					if (availableResult == ConnectionResult.SUCCESS) {
						// A connected client is logged in or reporting its login from onConnected
						// (a cancelled consent disconnects it), so only an unconnected one connects.
						if (!mPlusClient.isConnected()) {
							// Set before checking the cache. If no cached result exists, connect()
							// runs and onConnectionFailed can still launch the resolution because
							// the flag stays set.
							shouldHandleSignInUsingConnectionResult.set(true);
							if (!signInHandledUsingCachedConnectionResult()) {
								mPlusClient.connect();
							}
						}
					} else {
						// For a recoverable error, the dialog is shown on the current activity and
						// any dismissal reports a failed login. An unrecoverable error is thrown
						// and reported by the catch below.
						if (GooglePlayServicesUtil
								.isUserRecoverableError(availableResult)) {
							Dialog googlePlayErrorDialog = GooglePlayServicesUtil
									.getErrorDialog(
											availableResult,
											getGalnofenServices()
													.getActivityLifecycleHandler()
													.getCurrentActivity(),
											GOOGLE_PLAY_SERVICES_REQUEST_CODE);
							googlePlayErrorDialog
									.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(DialogInterface dialog) {
											getCallbackCenter()
													.getCallback(
															GooglePlusSessionCallback.class)
													.onGooglePlusLogin(new GooglePlusSessionException(
															"Google Plus failed to login, Google Play Services is not available."));
										}
									});
							googlePlayErrorDialog.show();
						} else {
							throw new GooglePlusSessionException(
									"Google Plus failed to login, Google Play Services is not available.");
						}
					}
				} else {
					throw new GooglePlusSessionException(
							"Google Plus failed to login, Google Plus client is not connected.");
				}
			}
		} catch (GooglePlusSessionException e) {
			try {
				getCallbackCenter().getCallback(
						GooglePlusSessionCallback.class).onGooglePlusLogin(e);
			} catch (Exception e1) {
				log.e(e1);
			}
		}
	}

	/**
	 * Only a connected client is cleared and disconnected. Revoking reports back through
	 * onAccessRevoked; otherwise the client reconnects at once, and with the flag cleared, a
	 * SIGN_IN_REQUIRED from that reconnect is only cached. The logout callback receives null even
	 * when the client was not connected, and only a null client is reported as an error.
	 */
	public void logout(boolean isRevoke) {
		if (mPlusClient != null) {
			if (mPlusClient.isConnected()) {
				shouldHandleSignInUsingConnectionResult.set(false);
				mPlusClient.clearDefaultAccount();
				if (isRevoke) {
					mPlusClient.revokeAccessAndDisconnect(this);
				} else {
					mPlusClient.disconnect();
					mPlusClient.connect();
				}
				isLoggedIn.set(false);
			}
			try {
				getCallbackCenter().getCallback(
						GooglePlusSessionCallback.class).onGooglePlusLogout(null);
				JSONObject accountDetails = new JSONObject();
				accountDetails.put("provider", "google");
			} catch (Exception e) {
				log.e(e);
			}
		} else {
			try {
				getCallbackCenter().getCallback(
						GooglePlusSessionCallback.class)
						.onGooglePlusLogout(new GooglePlusSessionException(
								"Google Plus failed to logout, "
										+ "Google Plus client is not connected."));
			} catch (Exception e) {
				log.e(e);
			}
		}
	}

	@Override
	public void onAccessRevoked(ConnectionResult result) {
		log.d("Access Revoked");
		isLoggedIn.set(false);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Results with any other request code are only passed to the base class.
		super.onActivityResult(activity, requestCode, resultCode, data);
		// RESULT_OK from the resolution reconnects with sign-in still pending, so another
		// SIGN_IN_REQUIRED result would start its resolution again. The client is disconnected
		// first, so a token consent granted while it is still connected runs onConnected again.
		if (requestCode == GOOGLE_PLUS_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				shouldHandleSignInUsingConnectionResult.set(true);
				if (mPlusClient != null) {
					mPlusClient.disconnect();
					mPlusClient.connect();
				}
			}
		}
		// Token consent requested in onConnected uses this same request code, so cancelling it is
		// also reported as a cancelled login; the client is disconnected so the next login
		// connects again.
		if (requestCode == GOOGLE_PLUS_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_CANCELED) {
				getCallbackCenter().getCallback(
						GooglePlusSessionCallback.class)
						.onGooglePlusLogin(new GooglePlusSessionCancelledException(
								"Login cancelled"));
				isLoggedIn.set(false);
				if (mPlusClient != null) {
					mPlusClient.disconnect();
				}
			}
		}

	}

	/**
	 * Sets isLoggedIn even when the person or account name is null, but the login callback and the
	 * token thread run only when both are present. A NullPointerException, as from a null
	 * mPlusClient, is reported as "PlusClient not found", and any other throwable is wrapped as a
	 * session error.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		GooglePlusSessionCallback googlePlusCallback = getCallbackCenter()
				.getCallback(GooglePlusSessionCallback.class);
		try {
			final String accountName = mPlusClient.getAccountName();
			shouldHandleSignInUsingConnectionResult.set(false);
			final Person person = mPlusClient.getCurrentPerson();
			isLoggedIn.set(true);
			if (person != null && accountName != null) {
				googlePlusCallback.onGooglePlusLogin(null);
				// Runs on its own thread because GoogleAuthUtil.getToken blocks. It parses
				// person.toString() as JSON, requests a token for the plus.login and plus.me
				// scopes, and sends {gptok, accountname, profile} to "setGp". A JSONException or
				// IOException is only logged.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject personJsonObject = new JSONObject(person
									.toString());
							JSONObject gpJsonObject = new JSONObject();
							String scope = "oauth2:https://www.googleapis.com/auth/plus.login"
									+ " https://www.googleapis.com/auth/plus.me";
							gpJsonObject.put("gptok", GoogleAuthUtil.getToken(
									getGalnofenContext().getContext(), accountName,
									scope));
							gpJsonObject.put("accountname", accountName);
							gpJsonObject.put("profile", personJsonObject);
							getGalnofenServices().getApiManager().execute("setGp",
									gpJsonObject);
						} catch (IOException e) {
							log.d(e);
						} catch (UserRecoverableAuthException e) {
							// The consent intent starts with the sign-in request code, so no token
							// is sent in this run. A RESULT_OK then reconnects, which runs
							// onConnected and this request again. With no current activity or no
							// intent, the error is only logged.
							final Activity activity = getGalnofenServices()
									.getActivityLifecycleHandler()
									.getCurrentActivity();
							if (activity != null) {
								final Intent intent = e.getIntent();
								if (intent != null) {
									activity.startActivityForResult(intent,
											GOOGLE_PLUS_REQUEST_CODE);
								}
							}
							log.d(e);
						} catch (GoogleAuthException e) {
							log.d(e);
						} catch (JSONException e) {
							log.d(e);
						} catch (Exception e) {
							log.e(e);
						}
					}
				}).start();
			}
		} catch (NullPointerException e) {
			googlePlusCallback.onGooglePlusLogin(new GooglePlusSessionException(
					"PlusClient not found", e));

		} catch (Throwable e) {
			googlePlusCallback.onGooglePlusLogin(new GooglePlusSessionException(
					e));
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result != null) {
			log.w("onConnectionFailed", result.toString());
		}
		cacheSignInConnectionResult(result);
		if (haveCachedSignInResolvableIntent()) {
			signInHandledUsingCachedConnectionResult();
		}
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
	}

	@Override
	public void onDisconnected() {
		// Clears the login flag, so a later login() connects again instead of reporting success.
		isLoggedIn.set(false);
		Toast.makeText(getGalnofenContext().getContext(),
				"service is disconnected is disconnected.", Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onEnvarsLoad() {
		if (mPlusClient != null) {
			mPlusClient.disconnect();
		}
		mPlusClient = new PlusClient.Builder(getGalnofenContext().getContext(),
				this, this).setActions(getVisibleActivities()).build();
		if (!mPlusClient.isConnecting()) {
			mPlusClient.connect();
		}
	}

	@Override
	public void onEnvarsUpdate() {
		if (mPlusClient != null) {
			mPlusClient.disconnect();
		}
		mPlusClient = new PlusClient.Builder(getGalnofenContext().getContext(),
				this, this).setActions(getVisibleActivities()).build();
		if (!mPlusClient.isConnecting()) {
			mPlusClient.connect();
		}

	}


	@Override
	public void onPlusOneClick(Intent intent) {
		Activity activity = getGalnofenServices().getActivityLifecycleHandler()
				.getCurrentActivity();
		try {
			AppEventModule.getModule().report("plusone", null, null);
		} catch (ModuleNotFoundException e) {
			log.e(e);
		}
		if (activity != null && intent != null) {
			activity.startActivityForResult(intent, GOOGLE_PLUS_ONE_REQUEST_CODE);
			getCallbackCenter().getCallback(
					GooglePlusOneButtonCallback.class)
					.onGooglePlusOneButtonClick(intent);
		} else {
			plusOneButtonRegistry.updatePlusOneButtons();
		}
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		// Re-initializes live buttons on every resume and drops those that have been collected.
		plusOneButtonRegistry.updatePlusOneButtons();
	}

	@Override
	public void onStart(Activity activity) {
		// The connect here and the disconnect in onStop tie the client to a started activity. A
		// sign-in failure during this connect is only cached unless a login is pending.
		super.onStart(activity);
		if (mPlusClient != null) {
			mPlusClient.connect();
		}

	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		if (mPlusClient != null) {
			mPlusClient.disconnect();
		}
	}

	/**
	 * Keeps wrappers in registration order; it is reached from the handler runnable, resume and
	 * click callbacks.
	 */
	private class PlusOneButtonRegistry {

		private LinkedList<PlusOneButtonWrapper> plusOneButtons = new LinkedList<PlusOneButtonWrapper>();

		private void registerAndInitPlusOneButton(PlusOneButton plusOneButton,
				String url) {
			PlusOneButtonWrapper plusOneButtonWrapper = new PlusOneButtonWrapper(
					url, plusOneButton);
			// Initialized before being added, so the first initialize does not depend on a later
			// update.
			plusOneButtonWrapper.initialize();
			plusOneButtons.add(plusOneButtonWrapper);
		}

		// Re-initializes live buttons and drops those already garbage collected
		private void updatePlusOneButtons() {
			Iterator<PlusOneButtonWrapper> iterator = plusOneButtons.iterator();
			while (iterator.hasNext()) {
				if (!iterator.next().initialize()) {
					iterator.remove();
				}
			}
		}

		private class PlusOneButtonWrapper {

			private final String url;
			/**
			 * Held weakly so the registry does not keep a button alive. Once the button is
			 * collected, initialize returns false and updatePlusOneButtons removes the wrapper.
			 */
			private final WeakReference<PlusOneButton> button;

			private PlusOneButtonWrapper(String url,
					PlusOneButton button) {
				this.url = url;
				this.button = new WeakReference<PlusOneButton>(button);
			}

			/**
			 * Re-applies the stored url and the +1 request code each time, and returns false once
			 * the button is gone.
			 */
			private boolean initialize() {
				boolean result = false;
				PlusOneButton button = this.button.get();
				if (button != null) {
					button.initialize(url, GOOGLE_PLUS_ONE_REQUEST_CODE);
					result = true;
				}
				return result;
			}
		}
	}

}
