/*
 * A lazily created singleton set of package names, read from its own preferences file when first
 * used; every access holds the instance lock. Edits stay in memory until save() queues an
 * asynchronous write of a copy.
 */
package com.syrorel.alauncher.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrorel.alauncher.app.LaucherApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The packages whose notifications become icon badges. Empty until the user picks apps; changes
 * persist through save().
 */
public class NotificationFilter {

	private static final String PREFS_NAME = "notification_filter";
	private static final String KEY_PACKAGES = "packages";

	private static NotificationFilter instance;

	private Set<String> packages;

	public static synchronized NotificationFilter getInstance() {
		if (instance == null) {
			instance = new NotificationFilter();
		}
		return instance;
	}

	private NotificationFilter() {
		// Copied, so add and remove change only this instance's set.
		packages = new HashSet<String>(prefs().getStringSet(KEY_PACKAGES, new HashSet<String>()));
	}

	private static SharedPreferences prefs() {
		return LaucherApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public synchronized void add(String pkg) {
		packages.add(pkg);
	}

	public synchronized void remove(String pkg) {
		packages.remove(pkg);
	}

	public synchronized boolean contains(String pkg) {
		return packages.contains(pkg);
	}

	public synchronized void save() {
		// A copy is stored, so later edits cannot reach the pending write.
		prefs().edit().putStringSet(KEY_PACKAGES, new HashSet<String>(packages)).apply();
	}
}
