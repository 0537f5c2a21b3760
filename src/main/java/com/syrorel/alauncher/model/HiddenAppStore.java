/*
 * Holds two views of the hidden apps under one lock: a set of activity names, which is what
 * persists, and a list of AppInfo objects for display. add and remove change both, isHidden
 * consults only the set, and save queues an asynchronous write of a copy of the set.
 */
package com.syrorel.alauncher.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrorel.alauncher.app.LaucherApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The apps the user hid from the home screen, keyed by activity name. The keys persist through
 * save(); the AppInfo list is filled by the loader and the hidden-apps screens for display.
 */
public class HiddenAppStore {

	private static final String PREFS_NAME = "hidden_apps";
	private static final String KEY_ACTIVITIES = "activities";

	private static HiddenAppStore instance;

	private Set<String> hiddenActivities;
	private ArrayList<AppInfo> hiddenApps = new ArrayList<AppInfo>();

	public static synchronized HiddenAppStore getInstance() {
		if (instance == null) {
			instance = new HiddenAppStore();
		}
		return instance;
	}

	private HiddenAppStore() {
		// Copied, so later add and remove calls never modify the set the preferences handed out.
		hiddenActivities = new HashSet<String>(prefs().getStringSet(KEY_ACTIVITIES, new HashSet<String>()));
	}

	private static SharedPreferences prefs() {
		return LaucherApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public synchronized boolean isHidden(String activityName) {
		return hiddenActivities.contains(activityName);
	}

	/**
	 * Runs on every load for each hidden app, so an app already listed is not added twice.
	 */
	public synchronized void add(AppInfo app) {
		hiddenActivities.add(app.activityName);
		for (AppInfo hidden : hiddenApps) {
			if (hidden.activityName.equals(app.activityName)) {
				return;
			}
		}
		hiddenApps.add(app);
	}

	public synchronized void remove(AppInfo app) {
		hiddenActivities.remove(app.activityName);
		// Backwards, so every entry with this name is removed and none is skipped after a removal.
		for (int i = hiddenApps.size() - 1; i >= 0; i--) {
			if (hiddenApps.get(i).activityName.equals(app.activityName)) {
				hiddenApps.remove(i);
			}
		}
	}

	public synchronized void save() {
		// apply writes in the background; storing a copy keeps later changes to the live set out
		// of the pending write.
		prefs().edit().putStringSet(KEY_ACTIVITIES, new HashSet<String>(hiddenActivities)).apply();
	}

	public synchronized ArrayList<AppInfo> getHiddenApps() {
		// A copy, so callers can iterate while another thread adds or removes apps.
		return new ArrayList<AppInfo>(hiddenApps);
	}
}
