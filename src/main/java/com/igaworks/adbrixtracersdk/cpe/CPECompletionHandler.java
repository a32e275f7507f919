package com.igaworks.adbrixtracersdk.cpe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.igaworks.adbrixtracersdk.model.Engagement;
import com.igaworks.adbrixtracersdk.util.image.ImageDownloader;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

public class CPECompletionHandler {
	private static ImageDownloader imageDownloader = new ImageDownloader();

	/**
	 * An activity of the ad space group opens that space's promotion (in opener, else in
	 * PromotionHandler.dialogOpenner). Any other activity named by an engagement of the schedule
	 * completes the engagement's conversion unless the server has reported it complete: the
	 * conversion is kept in "completeConversions" and sent at once if the referral request has been
	 * answered, else by restoreCPEAction once it is.
	 */
	public static void checkAndComplete(Context context, String group, String activity, ATRequestParameter parameter, ADBrixTracer tracer, Activity opener) {
		// Without a schedule there are no spaces or engagements to match, so nothing is opened or
		// kept.
		if (ADBrixTracer.schedule == null || ADBrixTracer.schedule.getSchedule() == null)
			return;
		if (group.equals(ADBrixManager.AD_SPACE_GROUP)) {
			PromotionHandler.openPromotion(context, activity, opener != null ? opener : PromotionHandler.dialogOpenner, parameter.getAppkey());
			return;
		}
		ArrayList<Integer> cache = parameter.getConversionCache();
		// The conversion key is both the preference key and its value, so recording the same one
		// twice keeps a single entry.
		SharedPreferences.Editor pending = context.getSharedPreferences("completeConversions", Context.MODE_PRIVATE).edit();
		boolean found = false;
		for (Engagement engagement : ADBrixTracer.schedule.getSchedule().getEngagements()) {
			if (group.equals(engagement.getGroup()) && activity != null && activity.equals(engagement.getActivity()) && !cache.contains(engagement.getConversionKey())) {
				pending.putInt("" + engagement.getConversionKey(), engagement.getConversionKey());
				found = true;
			}
		}
		// This is committed before any send, so restoreCPEAction, which reads these keys back,
		// sees the new entries.
		pending.commit();
		// A referral key of -1 means the referral request is not answered yet; the kept
		// conversions wait for restoreCPEAction.
		if (found && parameter.getReferralKey() != -1)
			restoreCPEAction(context, parameter, tracer);
	}

	/**
	 * Sends the kept conversions the server has not reported complete.
	 */
	public static void restoreCPEAction(Context context, ATRequestParameter parameter, ADBrixTracer tracer) {
		ArrayList<Integer> cache = parameter.getConversionCache();
		ArrayList<Integer> conversions = new ArrayList<Integer>();
		for (String key : context.getSharedPreferences("completeConversions", Context.MODE_PRIVATE).getAll().keySet()) {
			// Keys are written from ints in checkAndComplete, which is why Integer.valueOf can
			// parse them; any other key would throw NumberFormatException.
			if (!cache.contains(Integer.valueOf(key)))
				conversions.add(Integer.valueOf(key));
		}
		// Nothing is sent when every kept conversion is already in the cache.
		if (conversions.size() > 0)
			tracer.completeCPECallForADBrix(parameter, context, null, null, conversions);
	}

	/**
	 * The context is unused; every caller shares the one static downloader.
	 */
	public static ImageDownloader getImageDownloader(Context context) {
		return imageDownloader;
	}

	public static String computeHashedName(String url) {
		try {
			// This is the MD5 of the UTF-8 bytes as 32 lowercase hex digits. %032x restores the
			// leading zeros that BigInteger drops, so a digest starting 0x0a keeps its "0a".
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
		} catch (Exception e) {
			// The fallback is the decimal String hashCode, which can be negative and is not 32
			// characters long.
			return String.valueOf(url.hashCode());
		}
	}
}
