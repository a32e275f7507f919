// Stand-in for the Partytrack SDK's install-referrer receiver: keeps the referrer it is given.
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Track.report("referrer " + intent.getStringExtra("referrer"));
	}
}
