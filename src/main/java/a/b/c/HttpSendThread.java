package a.b.c;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

// Tells the ad server (the one serving YiView's close button) that an ad was viewed or clicked.
class HttpSendThread extends Thread
{
	private final String _Imei;
	private String _Event;
	private int _AdId;

	public HttpSendThread(String imei)
	{
		this._Imei = imei;
	}

	/**
	 * A Thread starts only once, so each instance sends one event. A second send throws
	 * IllegalThreadStateException.
	 */
	public void send(String event, int adId)
	{
		this._Event = event;
		this._AdId = adId;
		start();
	}

	@Override
	public void run()
	{
		try
		{
			URL url = new URL(new URL(YiView._CloseButtonImageUrl), "/ads/do?type=" + _Event + "&id=" + _AdId + "&imei=" + _Imei);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Asking for the response code makes the request actually go out.
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e)
		{
			Log.e("HttpSendThread", _Event + " " + _AdId + ": " + e);
		}
	}
}
