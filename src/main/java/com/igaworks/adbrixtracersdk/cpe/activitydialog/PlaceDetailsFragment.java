package com.igaworks.adbrixtracersdk.cpe.activitydialog;

import android.view.View;

/**
 * The slide pager of the activity-hosted promotion, when one is shown.
 */
public class PlaceDetailsFragment {
	/**
	 * Because it is static, only one instance at a time is reachable from anywhere.
	 */
	public static PlaceDetailsFragment pdFragment;
	public View mPager;
}
