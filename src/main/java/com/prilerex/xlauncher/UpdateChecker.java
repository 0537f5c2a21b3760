package com.prilerex.xlauncher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syrorel.alauncher.model.AppLoader;

/**
 * There is no update server: the check opens this app's store listing, where the store offers any
 * newer version.
 */
public class UpdateChecker {

	private static UpdateChecker instance;

	public static UpdateChecker getInstance() {
		if (instance == null) {
			instance = new UpdateChecker();
		}
		return instance;
	}

	public void checkUpdate(Context context, UpdateCallback callback) {
		String url = "https://play.google.com/store/apps/details?id=";
		boolean hasStore = AppLoader.getInstance().hasPackage(AppConstants.marketPackageName);
		if (hasStore) {
			url = "market://details?id=";
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url + context.getPackageName()));
		if (hasStore) {
			i.setPackage(AppConstants.marketPackageName);
		}
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public interface UpdateCallback {
	}
}
