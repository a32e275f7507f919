/*
 * Saves tracking events to files, sends them, and opens in a browser the last launch URL those
 * sends return. The constructor used sets launchType, and run() dispatches on it when tracking is
 * enabled. Type 1 enqueues events chosen by flag bits, then replays every stored tracking file in
 * sorted order. Types 2 to 4 build one or two events, save each one and send just its file.
 * Sending goes through processTrackingFiles and happens only while AppContextHolder.trackingConfig
 * is set; a browser launch needs both context and handler, which only the first and last
 * constructors supply.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.jalnedor.appdriver.sdk.AppDriverLogIntentServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackerThread extends Thread {
	/**
	 * Set once by the constructor and read by run(): 1 replays stored files, 2 sends an action
	 * event, 3 sends a mode-2 event, 4 sends a purchase pair.
	 */
	private int launchType;

	private Handler handler;
	Context context;
	/**
	 * Bit mask used only for launch type 1: bit 2 enqueues a mode-2 event, bit 1 enqueues an
	 * action event, and bit 4 starts a log session.
	 */
	private int flags;
	private String action;

	private String source;

	private int mode;
	private String transaction;
	private String production;
	private float price;
	private int quantity;
	private String priceCurrency;

	public TrackerThread(Context context, Handler handler, int flags,
			String action) {
		this.context = context;
		this.handler = handler;
		this.flags = flags;
		this.action = action;
		launchType = 1;
	}

	/**
	 * Leaves context null, so events sent through this path never open a browser.
	 */
	public TrackerThread(Handler handler, String action, String source) {
		this.handler = handler;
		this.action = action;
		this.source = source;
		launchType = 2;
	}

	/**
	 * trackingMode is passed to TrackingEvent in the position that processTrackingFiles fills with
	 * advertisement_type.
	 */
	public TrackerThread(int trackingMode, String actionName) {
		mode = trackingMode;
		action = actionName;
		launchType = 3;
	}

	/**
	 * run() stamps this purchase with the current time and sends it twice, as a mode-2 type-3
	 * event and as a mode-1 type-1 event.
	 */
	public TrackerThread(String transaction, String production, float price,
			int quantity, String priceCurrency) {
		this.transaction = transaction;
		this.production = production;
		this.price = price;
		this.quantity = quantity;
		this.priceCurrency = priceCurrency;
		launchType = 4;
	}
	
	public TrackerThread(Context context, Handler handler, String action) {
		this.context = context;
		this.handler = handler;
		this.action = action;
		launchType = 2;
	}

	// Sends each stored event and opens the last returned URL in a browser.
	private void processTrackingFiles(List list) {
		// Holds the URL from the latest sent event; it becomes each later event's previousUrl and,
		// after the loop, the page to open. For files A, B and C, where A returns url1, B is not
		// sent and C returns url2, B gets previousUrl url1 and the browser opens url2.
		String launchUrl = null;
		Iterator iterator = list.iterator();
		do {
			if (!iterator.hasNext())
				break;
			File file = (File) iterator.next();
			String content = TrackerLog.readFile(file.getName());
			if (content != null) {
				String eventLaunchUrl = null;
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A missing required key throws JSONException, which logs the error and skips
					// the file; only "requirement" is optional.
					int trackingMode = jsonObject.getInt("tracking_mode");
					String advertisement = jsonObject.getString("ADVERTISEMENT".toLowerCase());
					String requirement = null;
					if (jsonObject.has("REQUIREMENT".toLowerCase()))
						requirement = jsonObject.getString("REQUIREMENT"
								.toLowerCase());
					int advertisementType = jsonObject.getInt("advertisement_type");
					TrackingEvent trackingEvent = null;
					if (trackingMode == 1) {
						// For mode 1, advertisement_type 1 rebuilds a purchase event from the
						// stored fields; any other type gives a plain event, with requirement when
						// one is stored.
						switch (advertisementType) {
						default:
							if (requirement != null)
								trackingEvent = new TrackingEvent(trackingMode, advertisement, requirement);
							else
								trackingEvent = new TrackingEvent(trackingMode, advertisement);
							break;
						case 1:
							trackingEvent = new TrackingEvent(
									trackingMode,
									advertisementType,
									jsonObject.getString("transaction"),
									jsonObject.getString("production"),
									(float) jsonObject.getDouble("price"),
									jsonObject.getInt("quantity"),
									jsonObject.getString("price_currency"),
									"commodity",
									jsonObject.getString("date"));
							break;
						}
						trackingEvent.previousUrl = launchUrl;
					} else if (trackingMode == 2) {
						// In the "sandbox" environment, mode-2 files are skipped unsent, and
						// continue moves on to the next file.
						if (TrackerLog.getEnvironment().equals("sandbox")) {
							TrackerLog
									.warn("AppDriverTrackerThread",
											"GYRO don't support sandbox");
							continue;
						}
						switch (advertisementType) {
						default:
							// Unlisted types become a bare mode-2 event. Apart from mode-1 events,
							// only this case receives previousUrl.
							trackingEvent = new TrackingEvent(2);
							trackingEvent.previousUrl = launchUrl;
							break;
						case 1:
							trackingEvent = new TrackingEvent(trackingMode, advertisementType, advertisement);
							break;
						case 2:
							trackingEvent = new TrackingEvent(trackingMode, advertisementType, advertisement);
							break;
						case 3:
							trackingEvent = new TrackingEvent(
									trackingMode,
									advertisementType,
									jsonObject.getString("transaction"),
									jsonObject.getString("production"),
									(float) jsonObject.getDouble("price"),
									jsonObject.getInt("quantity"),
									jsonObject.getString("price_currency"),
									"commodity",
									jsonObject.getString("date"));
							break;
						}
					}
					// Events are sent only once a tracking config exists, and never again once
					// completed or failed. Unsent events leave launchUrl unchanged.
					if (AppContextHolder.trackingConfig != null) {
						if (!trackingEvent.isCompleted()
								&& !trackingEvent.hasFailed()) {
							trackingEvent.send();
							eventLaunchUrl = trackingEvent.launchUrl;
						}
					}
				} catch (JSONException jsonexception) {
					TrackerLog.log("AppDriverTrackerThread",
							"falied to parse json", jsonexception);
				}
				// Only a non-null URL replaces launchUrl, so a send that returns none keeps the
				// earlier URL.
				if (eventLaunchUrl != null)
					launchUrl = eventLaunchUrl;
			}
		} while (true);
		if (launchUrl != null && context != null) {
			TrackerLog.log("AppDriverTrackerThread", (new StringBuilder(
					"launch browser:")).append(launchUrl).toString());
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(launchUrl));
			// A non-Activity context needs NEW_TASK to start an activity.
			if (context instanceof Activity)
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			else
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The intent is posted to handler, so the activity starts on the handler's thread
			// rather than on this worker thread.
			handler.post(new BrowserLaunchTask(this, intent));
		}
	}

	/**
	 * Saves the event to its file first, then sends it through the same file-reading path as the
	 * replay, as a one-file list.
	 */
	private void trackEvent(TrackingEvent trackingevent) {
		trackingevent.save();
		File file = AppContextHolder.context.getFileStreamPath(trackingevent
				.fileName);
		ArrayList arraylist = new ArrayList();
		arraylist.add(file);
		processTrackingFiles(arraylist);
	}

	/**
	 * Does nothing when tracking is disabled or when launchType is outside 1 to 4.
	 */
	public final void run() {
		if (TrackerLog.isTrackingEnabled())
			switch (launchType) {
			case 1: {
				if (action == null)
					action = "install";
				if ((flags & 2) == 2)
					(new TrackingEvent(2)).enqueue();
				if ((flags & 1) == 1)
					(new TrackingEvent(1, action)).enqueue();
				if ((flags & 4) == 4) {
					AppDriverLogIntentServiceClient.startSession();
				}
				// Replays the tracking files in the app files directory that TrackingFileFilter
				// accepts, in TrackingFileComparator order; that order decides which URL ends up
				// opened.
				File file = AppContextHolder.context
						.getFilesDir();
				List asList = Arrays.asList(file
						.listFiles(new TrackingFileFilter(this)));
				Collections.sort(asList, new TrackingFileComparator(this));
				processTrackingFiles(asList);
				break;
			}
			case 2: {
				TrackingEvent trackingevent;
				// An empty source is treated like a missing one, and the two-argument event is
				// used.
				if (source == null || "".equals(source))
					trackingevent = new TrackingEvent(1, action);
				else
					trackingevent = new TrackingEvent(1, action, source);
				trackEvent(trackingevent);
				break;
			}
			case 3:
				trackEvent(new TrackingEvent(2, mode, action));
				break;
			case 4:
				// Both events share one timestamp string; the mode-2 event is saved and sent
				// before the mode-1 event.
				String str = (new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss Z")).format(new Date());
				trackEvent(new TrackingEvent(2,
						3,
						transaction, production, price, quantity,
						priceCurrency, "commodity", str));
				trackEvent(new TrackingEvent(1,
						1,
						transaction, production, price, quantity,
						priceCurrency, "commodity", str));
				break;
			}
	}
}
