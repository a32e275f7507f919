// Stand-in for Google Play services' sign-in screen, which a SIGN_IN_REQUIRED ConnectionResult resolves to: it
// lists the device's Google account (account.json); choosing it signs the app in with it, back cancels.
package com.google.android.gms.plus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends Activity {

	/** The device's Google account: {"accountName", "person"}. */
	static final JSONObject ACCOUNT;

	/** The account the app is signed in with, or null. */
	public static volatile String signedIn;

	static {
		try {
			ACCOUNT = new JSONObject(new Scanner(SignInActivity.class.getResourceAsStream("account.json"), "UTF-8").useDelimiter("\\A").next());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button account = new Button(this);
		account.setText(ACCOUNT.optString("accountName"));
		account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				signedIn = ACCOUNT.optString("accountName");
				PlusClient.report("signed in " + signedIn);
				setResult(RESULT_OK);
				finish();
			}
		});
		setContentView(account);
	}
}
