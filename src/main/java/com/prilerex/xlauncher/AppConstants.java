/*
 * Holds launcher-wide settings as mutable static fields: the distribution channel, directory and
 * type names, the market package, and the key strings under which preferences such as grid size,
 * icon size, label size and theme are saved. Other classes pass these keys to PrefUtil, so
 * changing a key string stops the app reading values saved under the old one.
 */
package com.prilerex.xlauncher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppConstants {
	public static String osName = "OS11";
	public static String channel = "GP";
	public static String channelExtra = "";

	public static String themesDirName = "themes";
	public static String webDirName = "web";
	public static String webTypeName = "web";
	
	public static String marketPackageName = "com.android.vending";//default google play
	public static String prefPageAppRow = "page_app_row";
	public static String prefPageAppColumn = "page_app_column";
	public static String prefDockAppColumn = "dock_app_column";
	public static String prefTextColorValue = "text_color_value";
	public static String prefIconSize = "icon_size";
	public static String prefLabelSize = "label_size";
	public static String prefCurTheme = "cur_theme";
	public static String prefSmartBoost = "smart_boost";
	public static String prefAdDisplay = "ad_display";
	public static String prefEffects = "effects";
	public static String prefTouch3dHint = "touch3d_hint";
	public static String prefInstallFirstDay = "install_first_day";

	public static int getDefaultValue() {
		return 150;
	}

	/**
	 * Overwrites channel with the UMENG_CHANNEL meta-data value from the app's own package entry.
	 * If the package lookup fails, the exception is printed and channel keeps its previous value;
	 * a missing key sets channel to null.
	 */
	public static void loadUmengChannel(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
