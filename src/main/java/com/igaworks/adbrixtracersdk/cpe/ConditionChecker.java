/*
 * Tells whether a package is installed: a null or empty name gives false, and so does a name the
 * package manager can't find.
 */
package com.igaworks.adbrixtracersdk.cpe;

import android.content.Context;
import android.content.pm.PackageManager;

public class ConditionChecker {
	public static boolean checkInstalled(Context context, String packageName) {
		if (packageName == null || packageName.length() < 1)
			return false;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
