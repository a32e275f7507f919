/*
 * Draws one ad banner with a close button and turns taps on them into actions. Construction binds
 * the view to the shared AdAgency, reads the display size and orientation into a MachineRect
 * scaled from a 720x1280 design, and reads the device id used in view and click reports. show
 * loads the ad image and close-button bitmaps and turns drawing on; onDraw then paints the banner
 * at the top left with the close button at its right end, reporting one "view" per shown ad. A tap
 * on the banner opens YiActivity with the link and reports a click; a tap in the close area sends
 * "destroy" to the agency.
 */
package a.b.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class YiView extends View
{
	private float _AdX;
	
	private boolean _Destroyed;
	private float _AdY;
    private Bitmap _Image;
    public static final int _nDesignW = 720;
    public static final int _nDesignH = 1280;
	private boolean _Islandscape;
	private int _Width;
	private int _Height;
    public static final String _CloseButtonImageUrl = "http://sdk.adserver.example/static/img/close.png";
    public static final String _CloseButtonImagePath = AdGet._sImageRoot + "close.jpg";

    /**
     * 1280 / 20 gives 64 design units.
     */
    public static final int _CloseButtonWidth = _nDesignH/20;
    /**
     * Not final; it takes the width's value when the class is initialised.
     */
    public static int _CloseButtonHeight = _CloseButtonWidth;
    private AdInfo _Ad;
    private AdAgency _Agency;
    private MachineRect _MachineRect;
    private Bitmap _CloseButton;
    private String _Imei;
    
    public void destroyAd()
    {
    	// Clearing both flags also ends the redraw loop in onDraw.
    	_ShowAd = false;
    	_Destroyed = true;
    	invalidate();
    }
    
    private boolean _ShowAd;
    private boolean _ViewSent;
    public boolean hasShowAd()
    {
    	return _ShowAd;
    }

	public YiView(Context context)
	{
		super(context);
		_Destroyed = false;
		_ShowAd	= false;
    	_Image	= null;
    	_CloseButton = null;
	    // 设置可获得焦点
	    setFocusable(true);
	   
	    _Ad = new AdInfo("");
	    _Agency = AdAgency.getInstance(this);
	    DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
        _Width = dm.widthPixels;
        _Height = dm.heightPixels;
        
        _Islandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        _MachineRect = new MachineRect(SCALETYPE.SCALETYPE_ALLSCALE, _Islandscape, _Height, _Width, _nDesignH, _nDesignW);
        
        TelephonyManager telephonyManager = (TelephonyManager)this.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        _Imei = telephonyManager.getDeviceId();

	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas)
	{
		// With no ad and not destroyed, invalidate asks for another frame, so the view keeps
		// redrawing until show or destroyAd changes a flag.
		if (_ShowAd)
		{
			super.onDraw(canvas);
	        _MachineRect.setDesignRect(new DesignRect(_CloseButtonWidth, _CloseButtonHeight, new MiddlePoint(0, 0)));
	        
	        Matrix matrix = new Matrix();
	        matrix.postScale(_MachineRect.xscale(),_MachineRect.yscale());
	        // Puts the button's left edge at the banner width minus MachineRect.width(), on the
	        // top edge.
	        matrix.postTranslate(_AdX - _MachineRect.width(), 0);
	        
	        
            // show resets _ViewSent, so each shown ad is reported only once.
            if (!_ViewSent)
            {
                _ViewSent = true;
                new HttpSendThread(_Imei).send("view", _Ad.getId());
            }
            canvas.drawBitmap(_Image, 0, 0, new Paint());
            canvas.drawBitmap(_CloseButton, matrix, new Paint());
            Log.i("imagesize", "h:" + _Image.getHeight() + ",w:"  + _Image.getWidth());  
            Log.i("machinesize", "H:" + _Height + ",W:" + _Width);
		}
		else
		{
			if (!_Destroyed)
			invalidate();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{ 
		if (_ShowAd)
		{
           switch( event.getAction() ) 
           {
                case MotionEvent.ACTION_DOWN: 
                	// The banner hit area stops where the close-button column starts, so one tap
                	// cannot hit both regions.
                	if  (event.getX() > 0 && event.getX() < _AdX - _MachineRect.width() && event.getY() > 0 && event.getY() < _AdY)
                	{
                		Intent i = new Intent(getContext().getApplicationContext(), YiActivity.class);
                		Bundle bundle = new Bundle();
                		bundle.putString("url", _Ad.getLinkUrl());
                		i.putExtra("bundle",bundle );
                		getContext().startActivity(i);
                		Log.i("testurl", "has startactivity");
                		
                		new HttpSendThread(_Imei).send("click", _Ad.getId());
						_Agency.processMessage("destroy");
						Log.i("testurl", "has send message to destroy");
                	}
                	// The close area runs from the button's left edge to the banner's right edge
                	// and down to MachineRect.height().
                	if (event.getX() > _AdX - _MachineRect.width()  && event.getX() < _AdX && event.getY() > 0 && event.getY() < _MachineRect.height())
                	{
						_Agency.processMessage("destroy");
                	}
                    Log.i("close", _MachineRect.x1() + "," + _MachineRect.x2() + "," + 0 + "," + _MachineRect.y2() + ","); 
                    break; 
           } 
		}
        return true; 
	}
	
	public void sendRequest()
	{
		_Agency.processMessage("request");
	}
    
	public boolean show(AdInfo ad)
	{
		// _Ad is replaced before loading, so after an IOException the old bitmaps remain while _Ad
		// refers to the new ad.
		this._Ad = ad;
		InputStream fis;
		try
		{
			if (ad.type().equals("local"))
			{
				fis = getResources().getAssets().open("local.jpg");
				_Image = BitmapFactory.decodeStream(fis);
				// Example: a width of 720 gives a scale of 0.6545 and a banner 94 pixels tall (144
				// * 0.6545); in landscape the scale is first multiplied by 2/3.
				float scale = ((float) _Width / (float) 1100);
				if (_Islandscape)
					scale = ((scale / 3) * 2);
				_Image = Bitmap.createScaledBitmap(_Image, _Width, (int) (144 * scale), false);
				fis.close();
			}
			else
			{
				fis = new FileInputStream(ad.getImagePath());
				_Image = BitmapFactory.decodeStream(fis);
				// Remote images are stretched to the screen width but keep their own height.
				_Image = Bitmap.createScaledBitmap(_Image, _Width, _Image.getHeight(), false);
				fis.close();
			}
			fis = new FileInputStream(_CloseButtonImagePath);
			_CloseButton = BitmapFactory.decodeStream(fis);
			_ShowAd = true;
			_ViewSent = false;
            
            // Drawing and touch code use these as the banner's right and bottom bounds.
            this._AdX = _Image.getWidth();
            this._AdY = _Image.getHeight();
			Log.i("YiView","has init _Image");
            fis.close();
	        
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
    
	}
}
