/*
 * Keeps one shared ad agent that builds ad-server request URLs and stores the resulting AdInfo
 * entries in a vector, handing them either to a YM manager or to a YiView. getInstance(YiView)
 * binds the view and reads its Wi-Fi MAC into the request string, while getInstance(YM) sets the
 * manager; both return the same object, so whichever was called last decides where ads go. The
 * view drives the agent with string messages through processMessage, which dispatches to request,
 * local fallback, destroy or resume handlers. Each request starts an AdGet and a WaitThread that
 * is given this object; ShouldWait reports true while no ad is stored, and callback forwards the
 * newest ad to the manager.
 */
package a.b.c;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.util.Vector;

class AdAgency implements Wait4
{
	/**
	 * Eager singleton, so the constructor's directory creation and close-button download run once,
	 * when the class is first used.
	 */
	private static final AdAgency _Agency = new AdAgency();
	public static final String _LocalImagePath = "file:///android_asset/local.png";
	private boolean ispause=false;
	private final String _LocalLinkUrl;
	private final String _RequestString;
	private final String _TypeString;
	private final String _FormatString;
	private final String _FromString;
	private final String _ScreenwidthsString;
	private String _MacString;
	private Vector<AdInfo> _AdToShow;
	private YM _AdManager;
	private Context _Context;
	private AdAgency()
	{
		_LocalLinkUrl = "http://m.gamedownloads.example/topic/meinv/";
		_RequestString = "http://sdk.adserver.example/ads/do?";
		_TypeString = "type=";
		_FormatString = "&format=json";
		_MacString = "&mac=";
		_FromString = "&from=YOUR_CHANNEL_ID";
		_ScreenwidthsString = "&screenwidth=";
		_AdToShow = new Vector<AdInfo>();
	    _ClientView = null;
	    // The result of mkdirs is ignored, so a failure here is silent.
	    File imagePathRoot = new File(AdGet._sImageRoot + "/yiwan");
	    if (!imagePathRoot.exists())
	    {
			imagePathRoot.mkdirs();
	    }
	    // Downloads the close-button image in the background to the path YiView.show later reads
	    // it from.
	    new HttpGetAndSaveThread(new GetAndSave(YiView._CloseButtonImageUrl, YiView._CloseButtonImagePath)).start();
	}
	private void connect(YiView clientView)
	{
		this._ClientView = clientView;
	}
	public static AdAgency getInstance(YM adManager)
	{
		_Agency._AdManager = adManager;
		return _Agency;
	}
	private YiView _ClientView;
	/**
	 * Precondition: clientView must already have a context, since initMacString reads the Wi-Fi
	 * service through it.
	 */
	public static AdAgency getInstance(YiView clientView)
	{
		_Agency.connect(clientView);
		_Agency.initMacString();
		return _Agency;
	}
	
	private void initMacString()
	{
		WifiManager wifiManager = (WifiManager)(_ClientView.getContext().getSystemService(Context.WIFI_SERVICE)); 
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
	    // rebuilt from the prefix so that repeated calls do not append the address again
	    _MacString = "&mac=" +  wifiInfo.getMacAddress();
	}
	private void  processDestroy()
	{
		YM.getInstance(_Context).destroy();
	}
	/**
	 * Adds a fixed local ad with id 1; without a bound view it starts a WaitThread with a 1000
	 * argument and a 600000 timeout instead of showing it directly.
	 */
	private void processLocal()
	{
		AdInfo ad = new AdInfo("local");
		ad.setImagePath(_LocalImagePath);
		ad.setLinkUrl(_LocalLinkUrl);
		ad.setId(1);
		_AdToShow.add(ad);
		if (_ClientView == null)
		{
			WaitThread t = new WaitThread(this, 1000);
		    t.setTimeOut(600000);
			t.start();
		}
		else
			_ClientView.show(ad);

	}	
	private void processLocalForManager()
	{
		AdInfo ad = new AdInfo("local");
		ad.setImagePath(_LocalImagePath);
		ad.setLinkUrl(_LocalLinkUrl);
		ad.setId(1);
		_AdToShow.add(ad);
		// Passes element 0, which is the ad just added only when the vector was empty beforehand.
		_AdManager.addAd(_AdToShow.get(0));
	}
	private void processRequest()
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) _ClientView.getContext().getSystemService(Context.WINDOW_SERVICE); 
		wm.getDefaultDisplay().getMetrics(dm);
		String width=_ScreenwidthsString + dm.widthPixels;
		Log.d("screen", width);
		// Pieces are joined in a fixed order (type, format, mac, from, width), so a width of 720
		// ends the URL with "&screenwidth=720".
		String sUrl = _RequestString + _TypeString + "get" + _FormatString + _MacString + _FromString + width;
		new AdGet(this, sUrl);
		WaitThread t = new WaitThread(this, 200);
		t.start();
	}	
	public boolean ShouldWait()
	{
		Log.i("Agency", "ads:" + _AdToShow.size());
		return _AdToShow.size() == 0;
	}
	/**
	 * Forwards the last stored ad; this needs getInstance(YM) to have set the manager first.
	 */
	public void callback()
	{
		Log.i("Agency", "has send ad");
		if (_AdToShow.size() > 0)
			_AdManager.addAd(_AdToShow.get(_AdToShow.size() - 1));
	}
	public void printTimeOut()
	{
	
	}
	
	/**
	 * Returns false when no view is bound or the message is null or empty; an unknown message
	 * returns true without doing anything.
	 */
	public boolean processMessage(String message)
	{
		if ( _ClientView == null || message == null || message.equals(""))
			return false;
		if (message.equals("request"))
		    processRequest();
		if (message.equals("local"))
		    processLocalForManager();
		if(message.equals("destroy"))
			processDestroy();
		if(message.equals("resume"))
			resume();
		return true;
	}
	
	/**
	 * Returns the live vector, so changes made by callers affect ShouldWait and callback.
	 */
	public Vector<AdInfo> getAds()
	{
		return _AdToShow;
	}
	
	/**
	 * Stores the supplied context for processDestroy and gives the WaitThread a 20000 timeout.
	 */
	public void processRequest(Context context)
	{
		this._Context = context;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		wm.getDefaultDisplay().getMetrics(dm);
		String width=_ScreenwidthsString + dm.widthPixels;
		Log.d("screen", width);
		String sUrl = _RequestString + _TypeString + "get" + _FormatString + _MacString + _FromString + width;
		new AdGet(this, sUrl);
		WaitThread t = new WaitThread(this, 200);
	    t.setTimeOut(20000);
		t.start();
	}	
	public void removead(){
		// Vector.remove(-1) throws ArrayIndexOutOfBoundsException, so this must not be called on
		// an empty vector.
		_AdToShow.remove(_AdToShow.size()-1);
		
	}
	public void resume(){
		// Restarts waiting only when ads are stored and setpause was called; clearing the flag
		// makes a second resume a no-op.
		if(_AdToShow.size()!=0&&ispause){
			WaitThread t = new WaitThread(this, 200);
		    t.setTimeOut(20000);
			t.start();
			ispause=false;
			Log.i("resume", "resume");
		}
	}
	public void setpause(){
		ispause=true;
	}
}
