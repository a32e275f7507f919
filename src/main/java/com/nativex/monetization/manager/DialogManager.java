package com.nativex.monetization.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nativex.common.OnRequestCompletedListener;
import com.nativex.common.Response;
import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.business.VirtualCurrency;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.dialogs.custom.CTADialog;
import com.nativex.monetization.dialogs.custom.FeaturedOfferDialog;

import java.util.List;

/**
 * The SDK's dialogs.
 */
public class DialogManager {

	private static DialogManager instance = null;

	/**
	 * Created on first use; synchronized so that two threads get the same instance.
	 */
	public static synchronized DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	public void showNoNetrowkConnectivityDialog(Context context) {
		// With no listener, OK only closes the dialog.
		new AlertDialog.Builder(context).setMessage("No network connection. Please try again later.")
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public ProgressDialog showProgressDialog(Context context) {
		// Returned because the caller must dismiss it.
		return ProgressDialog.show(context, null, "Please wait...");
	}

	/**
	 * The featured offer: its button, or a tap on the offer, opens the offer's description, where
	 * the user clicks it. Closing the dialog completes the view's action after the standard delay;
	 * the description screen cancels that and completes it when it closes.
	 */
	public void showFeaturedOfferDialog(final Context context, final OfferFull offer, final int type) {
		final FeaturedOfferDialog dialog = new FeaturedOfferDialog(context);
		dialog.setTitle(MonetizationSharedDataManager.getApplicationName());
		dialog.setOffer(offer);
		View.OnClickListener proceed = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.setUserProceeded(true);
				ActivityManager.startOfferDescriptionActivity(context, offer, type);
				// The dismiss listener then schedules the delayed completion. The description
				// screen, open by then, keeps that completion from being reported.
				dialog.dismiss();
			}
		};
		dialog.setOnButtonClickListener(proceed);
		// The button and the offer share one handler, so both lead to the description.
		dialog.setOnOfferClickListener(proceed);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dismissed) {
				// Every dismissal schedules this, whether or not the user proceeded. Because
				// checkOpen is true, it is dropped if an SDK screen is open when the delay ends.
				SDKResultManager.actionCompleteStandardDelay(type, true);
			}
		});
		dialog.show();
	}

	/**
	 * The call to action of a video offer: thanks for watching, then, once the video's action URL
	 * answers, the reward earned and the offers it calls to; a tap on one clicks it.
	 */
	public void showCTADialog(final Context context, String actionUrl, String currencyId, final Integer actionType) {
		final CTADialog dialog = new CTADialog(context);
		dialog.setOnOfferClickedListener(new CTADialog.OnOfferClickedListener() {
			@Override
			public void onClick(CTAOffer offer) {
				ServerRequestManager.getInstance().saveOfferClick(context, offer, actionType, null);
				dialog.dismiss();
			}
		});
		dialog.startProgress();
		dialog.show();
		ServerRequestManager.getInstance().getVideoAction(actionUrl, currencyId, new OnRequestCompletedListener() {
			@Override
			public void requestCompleted(boolean success, Response response) {
				if (success) {
					// The reply holds the reward under "Reward" and the offers under "Offers".
					JsonObject reply = JsonParser.parseString(response.getResponse()).getAsJsonObject();
					VirtualCurrency reward = new Gson().fromJson(reply.get("Reward"), VirtualCurrency.class);
					dialog.setRedeemedBalance(String.valueOf(reward.getAmount()), reward.getDisplayName());
					List<CTAOffer> offers = new Gson().fromJson(reply.get("Offers"), new TypeToken<List<CTAOffer>>() {}.getType());
					dialog.addOffers(offers);
				}
				// Stopped on failure too, which leaves the thanks showing with no reward or
				// offers.
				dialog.stopProgress();
			}
		});
	}
}
