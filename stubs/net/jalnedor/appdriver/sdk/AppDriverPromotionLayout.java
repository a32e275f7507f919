// Stand-in for the AppDriver SDK's promotion view: lists the AppDriver server's promotions for a media; tapping one opens its page.
package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jalnedor.appdriver.sdk.compress.TrackerLog;
import net.jalnedor.appdriver.sdk.compress.TrackingEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDriverPromotionLayout extends LinearLayout {

	private int promotionId;

	public AppDriverPromotionLayout(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
	}

	/** Shows only this promotion (0 shows all). */
	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}

	public void showPromotionView(final int mediaId, final String identifier) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final String url = AppDriverFactory.getServerUrl(getContext()) + "promotions";
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject request = new JSONObject();
					request.put("media_id", mediaId);
					request.putOpt("identifier", identifier);
					if (promotionId > 0)
						request.put("promotion_id", promotionId);
					JSONObject reply = TrackingEvent.post(url, request);
					if (reply == null) {
						TrackerLog.warn("AppDriverPromotion", "no promotions for media " + mediaId);
						return;
					}
					final JSONArray promotions = reply.getJSONArray("promotions");
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < promotions.length(); i++)
								addPromotion(promotions.optJSONObject(i));
						}
					});
				} catch (Exception e) {
					TrackerLog.warn("AppDriverPromotion", "promotions not loaded: " + e);
				}
			}
		}.start();
	}

	private void addPromotion(final JSONObject promotion) {
		TextView view = new TextView(getContext());
		view.setText(promotion.optString("name") + "  +" + promotion.optInt("reward"));
		view.setTextSize(20);
		view.setPadding(24, 24, 24, 24);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promotion.optString("url"))));
				} catch (ActivityNotFoundException e) {
					TrackerLog.warn("AppDriverPromotion", "no app for " + promotion.optString("url"));
				}
			}
		});
		addView(view);
	}
}
