/*
 * Makes a full-size image view that shows one slide URL at a time from the schedule promotion
 * whose campaign key matches. Each tap raises the index, which is wrapped with modulo, and each
 * image is fetched through the shared downloader with the "imagecache" cache.
 */
package com.igaworks.adbrixtracersdk.cpe.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cpe.CPECompletionHandler;
import com.igaworks.adbrixtracersdk.model.Promotion;
import com.igaworks.adbrixtracersdk.util.image.ImageCacheFactory;
import com.igaworks.adbrixtracersdk.util.image.ImageDownloadAsyncCallback;

import java.util.List;

/**
 * A campaign's slide images, one at a time from slideNo (the first when -1); a tap shows the next.
 */
public class PlaceDetailsLayout extends FrameLayout {
	private List<String> slides;
	private int slideNo;
	private ImageView slideIv;

	public PlaceDetailsLayout(Context context, int campaignKey, int slideNo, boolean fitXY) {
		super(context);
		// If several promotions have the key, the last one wins. If none matches, slides stays
		// null and showSlide draws nothing.
		for (Promotion promotion : ADBrixTracer.schedule.getSchedule().getPromotions()) {
			if (promotion.getCampaignKey() == campaignKey)
				slides = promotion.getDisplay().getSlide().getResource();
		}
		// Negative indexes such as -1 become 0, so the first slide is shown.
		this.slideNo = Math.max(slideNo, 0);
		slideIv = new ImageView(context);
		slideIv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		slideIv.setScaleType(fitXY ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
		slideIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaceDetailsLayout.this.slideNo++;
				showSlide();
			}
		});
		addView(slideIv);
		showSlide();
	}

	private void showSlide() {
		// An empty or missing slide list shows nothing, which also avoids a modulo by zero below.
		if (slides == null || slides.size() < 1)
			return;
		// Modulo wraps the index: with 3 slides, slideNo 4 shows slide 1.
		String url = slides.get(slideNo % slides.size());
		CPECompletionHandler.getImageDownloader(getContext()).download(url, slideIv, null, null,
				new ImageDownloadAsyncCallback(url, null, ImageCacheFactory.getInstance().get("imagecache"), null) {
					@Override
					public void onResultCustom(Bitmap result) {/*shown by the downloader*/}
				});
	}
}
