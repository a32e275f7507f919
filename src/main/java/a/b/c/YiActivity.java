package a.b.c;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

// Opens a clicked ad's link (extra "bundle" -> "url") in the browser.
public class YiActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needs the extra "bundle" holding "url". The activity finishes at once, so it only hands
		// the link on.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getBundleExtra("bundle").getString("url"))));
		finish();
	}
}
