package a.b.c;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

// The ad manager: puts a YiView on the activity it is given, has AdAgency fetch an ad for it,
// shows the ad it is handed and takes the view away again.
public class YM
{
	private static YM _Manager;
	private final Context _Context;
	private final YiView _View;

	private YM(Context context)
	{
		this._Context = context;
		_View = new YiView(context);
		((Activity) context).addContentView(_View, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		AdAgency.getInstance(this).processRequest(context);
	}

	public static YM getInstance(Context context)
	{
		// A different non-null context replaces the manager, with a new view and a new request. A
		// null context keeps the current one.
		if (_Manager == null || context != null && context != _Manager._Context)
			_Manager = new YM(context);
		return _Manager;
	}

	public void addAd(final AdInfo ad)
	{
		// post runs show on the view's UI thread, whatever thread calls addAd.
		_View.post(new Runnable()
		{
			public void run()
			{
				_View.show(ad);
				_View.invalidate();
			}
		});
	}

	public void destroy()
	{
		_View.destroyAd();
		// The view stays in the layout, only hidden.
		_View.setVisibility(View.GONE);
	}
}
