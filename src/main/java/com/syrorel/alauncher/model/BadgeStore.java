/*
 * Keeps one unread count per package name in a private preferences file, reached through a lazily
 * created singleton. A package with no stored count reads as zero.
 */
package com.syrorel.alauncher.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrorel.alauncher.app.LaucherApplication;

/**
 * Unread counts per package, as the notification service last counted them. Stored, so the home
 * screen can show them again after a restart.
 */
public class BadgeStore {

	private static final String PREFS_NAME = "badges";

	private static BadgeStore instance;

	public static synchronized BadgeStore getInstance() {
		if (instance == null) {
			instance = new BadgeStore();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return LaucherApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public int getCount(String pkg) {
		return prefs().getInt(pkg, 0);
	}

	public void setCount(String pkg, int count) {
		// commit writes synchronously, so the count is on disk before the caller goes on to send
		// its change broadcast.
		prefs().edit().putInt(pkg, count).commit();
	}

	public void clear() {
		// Removes every package's count, so all counts read zero afterwards.
		prefs().edit().clear().commit();
	}
}
