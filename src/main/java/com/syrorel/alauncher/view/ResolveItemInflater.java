/*
 * Caches the activities that answer the HOME intent and builds a chooser row for each one.
 * getHomeApps returns an empty list until refresh has run. inflate turns a cached ResolveInfo into
 * an icon-and-label row whose tag lets the row's reader get the ResolveInfo back.
 */
package com.syrorel.alauncher.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorel.alauncher.R;
import com.syrorel.alauncher.app.LaucherApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed HOME apps and their rows in the app's own launcher chooser.
 */
public class ResolveItemInflater {

	private static List<ResolveInfo> homeApps = new ArrayList<ResolveInfo>();

	/**
	 * Queries the HOME apps again, so the chooser lists what is installed now.
	 */
	public static void refresh() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// The cached list is replaced, not updated, so a list obtained earlier from getHomeApps
		// keeps its old contents.
		homeApps = LaucherApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0);
	}

	public static List<ResolveInfo> getHomeApps() {
		return homeApps;
	}

	/**
	 * A row with the app's icon and label, tagged with its ResolveInfo.
	 */
	public static View inflate(Context context, ResolveInfo info, ViewGroup parent) {
		PackageManager pm = context.getPackageManager();
		// Inflated against the parent for its layout params but not attached; the caller adds it.
		View item = LayoutInflater.from(context).inflate(R.layout.item_wallpaper_setting, parent, false);
		((ImageView) item.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(pm));
		((TextView) item.findViewById(R.id.title)).setText(info.loadLabel(pm));
		item.setTag(info);
		return item;
	}
}
