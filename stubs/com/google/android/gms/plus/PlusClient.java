// Stand-in for Google Play services' PlusClient (Google+ sign-in can't be had here): connects, on the main thread,
// once the app is signed in with the device's account (SignInActivity), else fails with a SIGN_IN_REQUIRED result
// that resolves to SignInActivity. Prints and keeps what it does.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlusClient {

	public static final List<String> reported = new ArrayList<String>();

	static void report(String what) {
		reported.add(what);
		System.out.println("[GooglePlus] " + what);
	}

	public interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}

	public static class Builder {
		private final Context context;
		private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener;
		private String[] actions = new String[0];

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
				GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
			this.context = context;
			this.connectionCallbacks = connectionCallbacks;
			this.connectionFailedListener = connectionFailedListener;
		}

		public Builder setActions(String... actions) {
			this.actions = actions;
			return this;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}

	private final Builder builder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	/** The account connected with; null when not connected. */
	private String accountName;

	private PlusClient(Builder builder) {
		this.builder = builder;
	}

	public void connect() {
		if (isConnected() || connecting) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				if (SignInActivity.signedIn != null) {
					accountName = SignInActivity.signedIn;
					report("connected " + accountName + " for " + Arrays.toString(builder.actions));
					builder.connectionCallbacks.onConnected(null);
				} else {
					report("sign-in required");
					builder.connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
							new Intent(builder.context, SignInActivity.class)));
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		accountName = null;
	}

	public boolean isConnected() {
		return accountName != null;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** The app forgets the account it signed in with; the next connect needs a sign-in. */
	public void clearDefaultAccount() {
		report("default account cleared");
		SignInActivity.signedIn = null;
	}

	public void revokeAccessAndDisconnect(final OnAccessRevokedListener listener) {
		// No connected check here, unlike Play services, which throws when not connected.
		report("access revoked for " + accountName);
		SignInActivity.signedIn = null;
		disconnect();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAccessRevoked(new ConnectionResult(ConnectionResult.SUCCESS, null));
			}
		});
	}

	/**
	 * Gives null when not connected; Play services' client throws IllegalStateException.
	 */
	public String getAccountName() {
		return accountName;
	}

	public Person getCurrentPerson() {
		return isConnected() ? new Person(SignInActivity.ACCOUNT.optJSONObject("person")) : null;
	}
}
