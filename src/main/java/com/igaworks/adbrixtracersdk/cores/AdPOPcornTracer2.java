package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base tracer: holds the context the tracer works with and shows campaign popups with the app's icon.
 */
public class AdPOPcornTracer2 {
	protected Context context;
	private int customIcon;

	public AdPOPcornTracer2(String appKey, String hashKey, String marketInfo, boolean securityEnable, boolean testServerEnable, Context context) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The popup icon is the application's own icon.
	 */
	public void initCustomIcon() {
		// Must run before makeToastPopup; without it the icon id is 0 and no icon is drawn.
		customIcon = context.getApplicationInfo().icon;
	}

	public void makeToastPopup(boolean isPopUp, String title, String msg, int maxStep, int curStep) {
		// Nothing is shown unless the response asked for a popup.
		if (!isPopUp)
			return;
		TextView view = new TextView(context);
		// Reads e.g. "Title\nMessage (2/5)", current step first.
		view.setText(title + "\n" + msg + " (" + curStep + "/" + maxStep + ")");
		view.setCompoundDrawablesWithIntrinsicBounds(customIcon, 0, 0, 0);
		// Toast needs a thread with a Looper, so this must run on one, such as the main thread.
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
