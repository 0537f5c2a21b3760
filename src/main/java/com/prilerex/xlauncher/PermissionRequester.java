package com.prilerex.xlauncher;

import android.app.Activity;
import android.os.Build;

public class PermissionRequester {

	/**
	 * Before Android 6 permissions are granted at install, so there is nothing to ask.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		if (Build.VERSION.SDK_INT >= 23) {
			activity.requestPermissions(permissions, requestCode);
		}
	}
}
