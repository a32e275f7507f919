// Stand-in for Google Play services' GoogleAuthUtil (Google's tokens can't be had here): issues a new OAuth2 token
// for the account the app is signed in with; any other account first needs the user's consent (SignInActivity).
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.plus.SignInActivity;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		// Unlike Play services, no main-thread check here.
		if (!accountName.equals(SignInActivity.signedIn)) {
			throw new UserRecoverableAuthException("NeedPermission", new Intent(context, SignInActivity.class));
		}
		return "ya29." + UUID.randomUUID().toString().replace("-", "");
	}
}
