// Stand-in for the AppDriver SDK's factory: names the promotion screen and finds the AppDriver server.
package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppDriverFactory {

	public static final String SERVER_URL_META_DATA = "net.jalnedor.appdriver.ServerUrl";

	public static Class<? extends Activity> getPromotionClass(Context context) {
		return AppDriverPromotionActivity.class;
	}

	/** The AppDriver server's base URL, from the manifest's meta-data. */
	static String getServerUrl(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(SERVER_URL_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
