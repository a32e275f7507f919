/*
 * A web view banner that stays hidden until it is marked loaded: the setVisibility override forces
 * GONE while the loaded flag is false, and only loadUrl or setLoaded set that flag. destroy
 * detaches the view from the parent given by setParent, or else from its current parent.
 */
package com.nativex.monetization.nonreward;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nativex.common.Log;
import com.nativex.monetization.enums.SDKResult;

public class NonRewardBanner extends NonRewardWebView {
	private ViewGroup parent;
	private boolean loaded;
	public static final int ID_BANNER = 324243;

	public NonRewardBanner(Context context)
	{
		super(context);
		
		init();
	}
	
	public NonRewardBanner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}

	public NonRewardBanner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init()
	{
		type = SDKResult.TYPE_NON_REWARD_BANNER;
		// The loaded flag is still false here, so the override applies GONE.
		setVisibility(View.GONE);
		loaded = false;
		// Every banner gets the same fixed id.
		setId(ID_BANNER);
	}
	
	@Override
	public void destroy()
	{
		try
		{
			destroyDrawingCache();
			// A parent set through setParent takes precedence over the view's current parent.
			if (parent == null)
			{
				parent = (ViewGroup)getParent();
			}
			if (parent != null)
			{
				parent.removeView(this);
			}
			super.destroy();
		}
		catch (Exception e)
		{
			Log.e("Exception caught while releasing web view");
		}	
	}
	
	@Override 
	public void loadUrl(String url)
	{
		// The flag is set first; otherwise the override would turn the VISIBLE request into GONE.
		loaded = true;
		setVisibility(View.VISIBLE);
		super.loadUrl(url);
	}

	// Indicates view is usable
	public void setLoaded(boolean visibility)
	{
		// The flag becomes true whatever the argument is; the argument only picks VISIBLE or GONE.
		loaded = true;
		
		if (visibility)
		{
			// Currently have content => user ok
			setVisibility(View.VISIBLE);
		}
		else
		{
			// No content => user not ok
			setVisibility(View.GONE);
		}
	}

	public void setParent(ViewGroup val)
	{
		parent = val;
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		// For example, setVisibility(VISIBLE) before any load becomes GONE; after loading, the
		// requested value passes through unchanged.
		if (loaded)
		{			
			super.setVisibility(visibility);
		}
		else
		{
			super.setVisibility(View.GONE);
		}
	}
}
