package com.nativex.monetization.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nativex.common.Log;

/*
 * Clears listeners, drawable callbacks and web views from a view hierarchy
 * and removes the child views.
 */

public class Unbinder {

	/**
	 * The id must name a ViewGroup, otherwise the cast throws ClassCastException before the
	 * guarded code runs.
	 */
	public static void unbindReferences(Activity activity, int resourceId) {
		ViewGroup viewGroup = (ViewGroup) activity.findViewById(resourceId);
		unbindReferences(viewGroup);
	}

	public static void unbindReferences(ViewGroup viewGroup) {
		try {
			
			if (viewGroup != null) {
				
				unbindViewReferences(viewGroup);
				
				if (viewGroup instanceof ViewGroup) {
					unbindViewGroupReferences(viewGroup);
				}
			}
			// Runs on every call, even when the view group is null. Any Throwable raised during
			// unbinding is swallowed.
			System.gc();
		} catch (Throwable e) {
			// Ignore just to be safe
		}
	}

	/**
	 * Unbinds every descendant depth first, then removes this group's children. A failure in
	 * removeAllViews is swallowed.
	 */
	private static void unbindViewGroupReferences(ViewGroup viewGroup) {
		int nrOfChildren = viewGroup.getChildCount();
		// iterate backwards, a web view removes itself from its parent
		for (int i = nrOfChildren - 1; i >= 0; i--) {
			// Reads the child at the current index. Going backwards keeps the remaining indices
			// valid when a web view removes itself from this parent.
			View view = viewGroup.getChildAt(i);
			unbindViewReferences(view);
			if (view instanceof ViewGroup) {
				unbindViewGroupReferences((ViewGroup) view);
			}
		}
		try {
		    viewGroup.removeAllViews();
		}
		catch (Throwable e){
			// Ignore, just to be safe
		}
	}

	private static void unbindViewReferences(View view) {
	     try {
			 view.setOnClickListener(null);
	     }
	     catch (Throwable e){
			// Ignore, just to be safe
	     }
		try {
			view.setOnCreateContextMenuListener(null);
		} catch (Throwable e) {
			// Ignore, just to be safe
		}
		try {
			view.setOnFocusChangeListener(null);
		} catch (Throwable e) {
			// Ignore, just to be safe
		}
		try {
			view.setOnKeyListener(null);
		} catch (Throwable e) {
			// Ignore, just to be safe
		}
		try {
			view.setOnLongClickListener(null);
		} catch (Throwable e) {
			// Ignore, just to be safe
		}
		try {
			view.setOnClickListener(null);
		} catch (Throwable e) {
			// Ignore, just to be safe
		}

		
		// Clearing drawable callbacks drops the drawable's reference back to the view, so the view
		// tree can be collected.
		Drawable drawable = view.getBackground();
		if (drawable != null) {
			drawable.setCallback(null);
		}
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		}
		// The web view is detached from its parent before destroy is called. Errors here are
		// logged and do not stop the rest of the unbinding.
		if (view instanceof WebView) {
			try {
				WebView webView = (WebView) view;
				webView.destroyDrawingCache();
				if(webView.getParent() != null){
					((ViewGroup)webView.getParent()).removeView(webView);
				}		    
				webView.destroy();			
			}
			catch (Exception e){
				Log.e("Exception caught while releasing web view");
			}
		}
	}
}
