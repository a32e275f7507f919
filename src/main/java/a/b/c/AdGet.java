/*
 * Runs one ad fetch on its own thread. The ads array is walked in order, and an ad joins the
 * agency's list, from this thread, only after its image has been saved.
 */
package a.b.c;

import android.os.Environment;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

// Asks the ad server for ads (JSON), saves each ad's image under the image root and hands the ads to the agency.
class AdGet extends Thread
{
	public static final String _sImageRoot = Environment.getExternalStorageDirectory().getPath() + "/";
	private final AdAgency _Agency;
	private final String _Url;

	public AdGet(AdAgency agency, String url)
	{
		this._Agency = agency;
		this._Url = url;
		// Starts the thread last, once both fields are set, so run always sees them.
		start();
	}

	@Override
	public void run()
	{
		try
		{
			InputStream in = new URL(_Url).openStream();
			// The \A delimiter reads the whole body as one token; an empty body throws and is
			// logged below.
			JSONArray ads = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("ads");
			in.close();
			for (int i = 0; i < ads.length(); i++)
			{
				JSONObject json = ads.getJSONObject(i);
				AdInfo ad = new AdInfo(json.getString("type"));
				ad.setId(json.getInt("id"));
				ad.setLinkUrl(json.getString("link"));
				// For example, an ad with id 7 gets the path of the image root plus yiwan/7.jpg.
				ad.setImagePath(_sImageRoot + "yiwan/" + ad.getId() + ".jpg");
				if (new GetAndSave(json.getString("image"), ad.getImagePath()).save())
					_Agency.getAds().add(ad);
			}
		} catch (Exception e)
		{
			// Any failure ends the loop, but ads added before it stay in the agency's list.
			Log.e("AdGet", _Url + ": " + e);
		}
	}
}
