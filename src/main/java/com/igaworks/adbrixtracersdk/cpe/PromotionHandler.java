package com.igaworks.adbrixtracersdk.cpe;

import android.app.Activity;
import android.content.Context;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cpe.dialog.PromotionDialog;
import com.igaworks.adbrixtracersdk.db.CPESessionImpressionDAO;
import com.igaworks.adbrixtracersdk.db.NotAvailableCampaignDAO;
import com.igaworks.adbrixtracersdk.model.Promotion;

import java.util.ArrayList;
import java.util.List;

public class PromotionHandler {
	/**
	 * checkAndComplete falls back to this when it has no opener; while it is null, no promotion
	 * opens.
	 */
	public static Activity dialogOpenner;
	/**
	 * The campaigns waiting to lead a promotion in this session.
	 */
	public static List<Integer> nextCampaigns = new ArrayList<Integer>();

	/**
	 * Opens an ad space's promotion, once a session per space, on the opener's UI thread. It shows
	 * the space's campaigns still available, led by the first one waiting in nextCampaigns.
	 */
	static void openPromotion(Context context, final String spaceKey, final Activity opener, final String appKey) {
		// With a null opener no dialog can be shown, so no impression is recorded either.
		if (opener == null || CPESessionImpressionDAO.getInstance().hasImpression(context, spaceKey))
			return;
		List<Integer> notAvailable = NotAvailableCampaignDAO.getInstance().getNotAvailableCampaigns(context);
		final List<Integer> campaignKeys = new ArrayList<Integer>();
		// The schedule must be set before this is called; checkAndComplete checks it first.
		for (Promotion promotion : ADBrixTracer.schedule.getSchedule().getPromotions()) {
			if (promotion.getSpaceKeys() != null && promotion.getSpaceKeys().contains(spaceKey) && !notAvailable.contains(promotion.getCampaignKey()))
				campaignKeys.add(promotion.getCampaignKey());
		}
		if (campaignKeys.isEmpty())
			return;
		Integer primary = null;
		// The first waiting key in the space's own list wins, so the schedule's order decides, not
		// the order of nextCampaigns.
		for (Integer key : campaignKeys) {
			if (primary == null && nextCampaigns.contains(key))
				primary = key;
		}
		// When none is waiting, all of the space's campaigns are queued and the first one leads.
		// Later opens then rotate through the rest.
		if (primary == null) {
			nextCampaigns.addAll(campaignKeys);
			primary = campaignKeys.get(0);
		}
		// Because primary is a boxed Integer, this removes the value, not an index.
		nextCampaigns.remove(primary);
		// The impression is recorded before the dialog is posted, so a second call made before the
		// UI thread runs does not open another dialog.
		CPESessionImpressionDAO.getInstance().addImpression(context, spaceKey);
		final int primaryCampaignKey = primary;
		opener.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new PromotionDialog(opener, appKey, primaryCampaignKey, campaignKeys, spaceKey).show();
			}
		});
	}
}
