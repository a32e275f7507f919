/*
 * Robolectric tests that drive ADBrixManager's static API. They check what AdbrixServer records
 * (each request a JSON object with a "path" and a "payload"), along with SharedPreferences and the
 * SDK's static state. setUp resets ADBrixManager's static fields by reflection and records seen,
 * the request count before the test, so request and sent search only later requests. Both poll
 * through idleUntil, which idles the main looper between tries. Session timing is driven by
 * ShadowSystemClock rather than real time.
 */
package com.igaworks.adbrixtracersdk.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igaworks.adbrixtracersdk.cores.ADBrixReceiver;
import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.cpe.PromotionHandler;
import com.igaworks.adbrixtracersdk.cpe.dialog.PromotionDialog;
import com.igaworks.adbrixtracersdk.db.ActivityInfoDAO;
import com.igaworks.adbrixtracersdk.db.ConversionDAOForRetryCompletion;
import com.igaworks.adbrixtracersdk.model.ParticipationProgressResponseModel;
import com.igaworks.adbrixtracersdk.standalone.OpenUDID_manager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import server.AdbrixServer;

@RunWith(RobolectricTestRunner.class)
public class ADBrixManagerTest {

	private static final String APP_KEY = "prettypet-adbrix";

	private AdbrixServer server;
	/**
	 * Index in server.requests where searches begin; tests reset it to skip requests made earlier
	 * in the same test.
	 */
	private int seen;
	private Application app;

	/**
	 * Lets each anonymous condition throw checked exceptions such as JSONException; any exception
	 * thrown fails the test.
	 */
	private abstract static class Condition {
		abstract boolean met() throws Exception;
	}

	/** Keys as AdbrixPlugin sets them; the manager's session state as on a fresh start. */
	@Before
	public void setUp() throws Exception {
		server = AdbrixServer.start();
		seen = server.requests.size();
		app = RuntimeEnvironment.getApplication();
		set("appkey", APP_KEY);
		set("hashkey", "a1b2c3d4e5f60718");
		set("marketInfo", "google");
		set("tracerInstance", null);
		set("appContext", null);
		set("parameter", null);
		set("endTimer", 0L);
		// Cleared so that awaitSchedule waits for a schedule fetched in this test, not one left
		// over from an earlier test.
		ADBrixTracer.schedule = null;
		PromotionHandler.nextCampaigns.clear();
	}

	/**
	 * Passing null as the target works only for static fields; setAccessible allows writing fields
	 * that are not public.
	 */
	private static void set(String name, Object value) throws Exception {
		Field field = ADBrixManager.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void idleUntil(Condition condition) throws Exception {
		// At most 200 tries of 25 ms, about 5 s. The final assert evaluates the condition once
		// more, so a late success still passes.
		for (int i = 0; i < 200 && !condition.met(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.met());
	}

	/** The first request to path since the test began, once the stand-in has it. */
	private JSONObject request(final String path) throws Exception {
		// A one-element array carries the match out of the anonymous class, which can only capture
		// final locals.
		final JSONObject[] found = new JSONObject[1];
		idleUntil(new Condition() {
			boolean met() throws Exception {
				// Stops at the first match, so the earliest request to the path is returned.
				for (int i = seen; found[0] == null && i < server.requests.size(); i++) {
					if (server.requests.get(i).getString("path").equals(path))
						found[0] = server.requests.get(i);
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Waits for a tracking request carrying the activity (with param, unless null). */
	private void sent(final String group, final String activity, final String param) throws Exception {
		idleUntil(new Condition() {
			boolean met() throws Exception {
				for (int i = seen; i < server.requests.size(); i++) {
					JSONObject request = server.requests.get(i);
					// A request with no "activity_info" gives null and is skipped. A request with
					// no "payload" throws, which fails the wait.
					JSONArray activities = request.getJSONObject("payload").optJSONArray("activity_info");
					for (int a = 0; activities != null && request.getString("path").equals("/v1/tracking") && a < activities.length(); a++) {
						JSONObject sent = activities.getJSONObject(a);
						// A null param matches any param.
						if (sent.getString("group").equals(group) && sent.getString("activity").equals(activity)
								&& (param == null || sent.getString("param").equals(param)))
							return true;
					}
				}
				return false;
			}
		});
	}

	private void startWithSchedule() throws Exception {
		ADBrixManager.startSession(app);
		awaitSchedule();
	}

	private static void awaitSchedule() throws Exception {
		idleUntil(new Condition() {
			boolean met() {
				return ADBrixTracer.schedule != null;
			}
		});
	}

	/**
	 * Two minutes of simulated clock between the end and the next start separate the two sessions.
	 */
	private void newSession() throws Exception {
		ADBrixManager.endSession();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
		ADBrixManager.startSession(app);
	}

	@Test
	public void sessionStartAndEndAreTracked() throws Exception {
		ADBrixManager.startSession(app);
		sent("session", "start", null);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		ADBrixManager.endSession();
		// The end sent at endSession carries "0". flush then sends one carrying the 5 s just
		// advanced, as 5000 ms.
		sent("session", "end", "0");
		ADBrixManager.flush();
		sent("session", "end", "5000");
	}

	@Test
	public void buyAndFirstTimeExperienceAreSentAtOnce() throws Exception {
		ADBrixManager.startSession(app);
		// No session end comes between these calls and the checks, so buy and fte must go out on
		// their own.
		ADBrixManager.buy("gem_pack");
		ADBrixManager.firstTimeExperience("tutorial_done");
		sent("buy", "gem_pack", null);
		sent("fte", "tutorial_done", null);
	}

	@Test
	public void retentionWaitsForTheSessionEnd() throws Exception {
		ADBrixManager.startSession(app);
		ADBrixManager.retention("level_3");
		// Until the session ends, the retention activity is only stored in the
		// "activityForTracking" preferences.
		assertTrue(app.getSharedPreferences("activityForTracking", 0).getAll().toString().contains("level_3"));
		ADBrixManager.endSession();
		sent("ret", "level_3", null);
	}

	@Test
	public void demographicsSetBeforeAndDuringTheSessionGoOutAtItsEnd() throws Exception {
		ADBrixManager.setUserId("install-42");
		ADBrixManager.startSession(app);
		ADBrixManager.setAge(30);
		ADBrixManager.setGender(ADBrixManager.Gender.FEMALE);
		ADBrixManager.endSession();
		request("/v1/tracking/SetUserDemographic");
		// The demographic preferences emptying shows the stored values were cleared after sending.
		idleUntil(new Condition() {
			boolean met() {
				return app.getSharedPreferences("demoForTracking", 0).getAll().isEmpty();
			}
		});
		JSONObject demographics = server.demographics(APP_KEY, OpenUDID_manager.sync(app));
		assertEquals("install-42", demographics.getString("userId"));
		assertEquals("30", demographics.getString("age"));
		// Gender FEMALE is sent as "1".
		assertEquals("1", demographics.getString("gender"));
	}

	@Test
	public void referralBroadcastIsKeptUntilASessionSendsIt() throws Exception {
		Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=berryfarm&utm_campaign=301");
		// The receiver runs before any session exists, so the referrer must be kept until the
		// first session sends it.
		new ADBrixReceiver().onReceive(app, referral);
		ADBrixManager.startSession(app);
		assertEquals("utm_source=berryfarm&utm_campaign=301", request("/v1/conversion/GetReferral").getJSONObject("payload").getString("referrer"));
		// A positive referral key shows the answer to GetReferral was stored.
		idleUntil(new Condition() {
			boolean met() {
				return ATRequestParameter.getATRequestParameter(app).getReferralKey() > 0;
			}
		});
	}

	@Test
	public void requestsThatCannotReachTheServerKeepTheirDataAndAnswerTheirListener() throws Exception {
		// Seeds a retention activity both as referral data and as pending tracking data, plus a
		// conversion awaiting retry, so the failing requests below have data to keep.
		String activity = ATRequestParameter.convertActivityStringToJson("", "", "ret", "level_3", "0", "20250101000000");
		ActivityInfoDAO.addActivityInfoForReferral(app, "1_ret_level_3", activity);
		app.getSharedPreferences("activityForTracking", 0).edit().putString("1_ret_level_3", activity).commit();
		ConversionDAOForRetryCompletion.getDAO(app).updateOrInsertConversionForRetry(7001);
		Field domain = ADBrixTracer.class.getDeclaredField("domain");
		domain.setAccessible(true);
		Object adbrix = domain.get(null);
		// Points the tracer at an address and port where nothing is expected to answer, so every
		// request fails. The saved value is restored in finally so later tests reach the server.
		domain.set(null, "http://127.0.0.2:1/v1/");
		try {
			// the referral request and the completion request (sent for the retry) both fail
			ADBrixManager.startSession(app);
			final List<ParticipationProgressResponseModel> answers = Collections.synchronizedList(new ArrayList<ParticipationProgressResponseModel>());
			ADBrixManager.getTracer(app).getParticipationProgressForADBrix(ATRequestParameter.getATRequestParameter(app), app, APP_KEY, 301, "puid",
					new HttpCallbackListener<ParticipationProgressResponseModel>() {
						public void callback(ParticipationProgressResponseModel result) {
							answers.add(result);
						}
					});
			// Passes when both stores still hold level_3 and the listener has been answered
			// exactly once, with null.
			idleUntil(new Condition() {
				boolean met() {
					return app.getSharedPreferences("referralActivityForTracking", 0).getAll().toString().contains("level_3")
							&& app.getSharedPreferences("activityForTracking", 0).getAll().toString().contains("level_3")
							&& answers.size() == 1 && answers.get(0) == null;
				}
			});
		} finally {
			domain.set(null, adbrix);
		}
	}

	@Test
	public void unchangedScheduleIsTakenFromStorage() throws Exception {
		startWithSchedule();
		String checksum = ADBrixTracer.schedule.getCheckSum();
		// Cleared, together with the reset of seen, so the checks below see only what the next
		// session does.
		ADBrixTracer.schedule = null;
		seen = server.requests.size();
		newSession();
		// The new session asks for the schedule with the stored checksum, and the schedule then
		// comes back with 2 promotions.
		assertEquals(checksum, request("/v1/CampaignVer2/GetSchedule").getJSONObject("payload").getString("checksum"));
		awaitSchedule();
		assertEquals(2, ADBrixTracer.schedule.getSchedule().getPromotions().size());
	}

	@Test
	public void refusedConversionIsRetriedNextSessionAndCompletesOnceReferred() throws Exception {
		startWithSchedule();
		// Waits for a referral key of 0, meaning the first session found no referral, so the
		// retention's conversion is refused and stored for retry as 7001.
		idleUntil(new Condition() {
			boolean met() {
				return ATRequestParameter.getATRequestParameter(app).getReferralKey() == 0;
			}
		});
		ADBrixManager.retention("level_5");
		final ConversionDAOForRetryCompletion retries = ConversionDAOForRetryCompletion.getDAO(app);
		idleUntil(new Condition() {
			boolean met() {
				return retries.getRetryConversions().size() == 1 && retries.getRetryConversions().get(0).getConversionKey() == 7001;
			}
		});
		// The referrer arrives between sessions, so the next session retries 7001 and completes
		// it.
		new ADBrixReceiver().onReceive(app, new Intent().putExtra("referrer", "utm_source=berryfarm"));
		newSession();
		idleUntil(new Condition() {
			boolean met() {
				return ATRequestParameter.getATRequestParameter(app).getConversionCache().contains(7001);
			}
		});
	}

	@Test
	public void conversionRefusedThreeTimesIsDropped() throws Exception {
		ConversionDAOForRetryCompletion retries = ConversionDAOForRetryCompletion.getDAO(app);
		for (int i = 0; i < 3; i++)
			retries.updateOrInsertConversionForRetry(7001);
		// Three refusals are stored. startSession drops the conversion before returning, so the
		// check needs no wait.
		ADBrixManager.startSession(app);
		assertTrue(retries.getRetryConversions().isEmpty());
	}

	@Test
	public void adSpaceOpensPromotionDialogWithTheServersCampaign() throws Exception {
		startWithSchedule();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ADBrixManager.showAD("main_menu", activity);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// showAD opens the dialog synchronously; its texts appear only after GetCampaignInfo is
		// answered.
		assertTrue(dialog instanceof PromotionDialog && dialog.isShowing());
		request("/v1/CampaignVer2/GetCampaignInfo");
		idleUntil(new Condition() {
			boolean met() {
				return find(dialog.getWindow().getDecorView(), "Berry Farm: grow berries with friends")
						&& find(dialog.getWindow().getDecorView(), "Reach level 5");
			}
		});
		// Reset so that request finds the tracking request flush sends, rather than an earlier
		// one.
		seen = server.requests.size();
		ADBrixManager.flush();
		assertTrue(request("/v1/tracking").getJSONObject("payload").getJSONArray("impression_info").toString().contains("\"campaign_key\":301"));
	}

	@Test
	public void promotionDialogWithoutAPrimaryCampaignShowsTheFirstOne() throws Exception {
		startWithSchedule();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Primary campaign 0 is not in the list, so the dialog shows the first one listed, 302.
		final PromotionDialog dialog = new PromotionDialog(activity, APP_KEY, 0, Arrays.asList(302, 301), "main_menu");
		dialog.show();
		idleUntil(new Condition() {
			boolean met() {
				return find(dialog.getWindow().getDecorView(), "Cat Cafe: open your own cafe");
			}
		});
	}

	@Test
	public void campaignChosenWhileTheLastOnesProgressIsAwaitedAsksForItsOwn() throws Exception {
		startWithSchedule();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the stand-in answers the first campaign's progress only once the user has picked the other
		synchronized (server) {
			PromotionDialog dialog = new PromotionDialog(activity, APP_KEY, 301, Arrays.asList(301, 302), "main_menu");
			dialog.show();
			shadowOf(Looper.getMainLooper()).idle();
			// The thumbnail's grandparent holds one child per campaign in list order, so child 1
			// is campaign 302.
			ViewGroup thumbnails = (ViewGroup) dialog.findViewById(PromotionDialog.THUMBNAIL_IV_ID).getParent().getParent();
			thumbnails.getChildAt(1).performClick();
		}
		idleUntil(new Condition() {
			boolean met() throws Exception {
				for (int i = seen; i < server.requests.size(); i++) {
					JSONObject request = server.requests.get(i);
					// The payload's "ck" carries the campaign key as a string.
					if (request.getString("path").equals("/v1/CampaignVer2/GetCampaignInfo") && request.getJSONObject("payload").getString("ck").equals("302"))
						return true;
				}
				return false;
			}
		});
	}

	/**
	 * Depth-first search for a TextView showing exactly the given text.
	 */
	private static boolean find(View view, String text) {
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())))
			return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (find(((ViewGroup) view).getChildAt(i), text))
				return true;
		}
		return false;
	}
}
