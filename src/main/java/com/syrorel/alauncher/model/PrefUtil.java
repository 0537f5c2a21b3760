/*
 * Static get and put helpers over the default shared preferences of the given context. Reads
 * return defValue when the key is absent, and writes are queued with apply.
 */
package com.syrorel.alauncher.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The launcher's settings, all in the default shared preferences file. Storing a null string
 * removes the key.
 */
public class PrefUtil {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	/**
	 * apply returns before the write reaches disk; a get right after it still sees the new value
	 * from the in-memory cache.
	 */
	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}
}
