/*
 * save blocks on the caller's thread. It writes into a .part file beside the target and moves that
 * file onto _Path only after the stream has been read to its end.
 */
package a.b.c;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads a url into a file; the file appears whole or not at all.
class GetAndSave
{
	private final String _Url;
	private final String _Path;

	public GetAndSave(String url, String path)
	{
		this._Url = url;
		this._Path = path;
	}

	public boolean save()
	{
		File part = new File(_Path + ".part");
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(_Url).openConnection();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			out.close();
			in.close();
			// The result is the rename's result, so false here leaves the .part file in place and
			// nothing at _Path.
			return part.renameTo(new File(_Path));
		} catch (IOException e)
		{
			Log.e("GetAndSave", _Url + ": " + e);
			// A failed download removes the partial file and reports false.
			part.delete();
			return false;
		}
	}
}
