/*
 * Receives every posted and removed notification from the system but acts only for packages in
 * NotificationFilter. For such a package it recounts the active notifications, writes the count to
 * BadgeStore and then broadcasts it inside the app. isEnabled is a static check that needs only a
 * Context.
 */
package com.syrorel.alauncher.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.syrorel.alauncher.model.BadgeStore;
import com.syrorel.alauncher.model.NotificationFilter;

/**
 * Counts the active notifications of the packages in NotificationFilter, stores each count in
 * BadgeStore and broadcasts it for the home screen's badges.
 */
public class NotificationListenService extends NotificationListenerService {

	/** Sent by the settings screen after it cleared the badges because access was turned off. */
	public static final String ACTION_LISTENER_DISABLED = "com.syrorel.alauncher.ACTION_LISTENER_DISABLED";
	/** A package's count changed; it is already in BadgeStore when this is sent. */
	public static final String ACTION_BADGE_CHANGED = "com.syrorel.alauncher.ACTION_BADGE_CHANGED";
	public static final String EXTRA_PACKAGE = "package";
	public static final String EXTRA_COUNT = "count";

	/**
	 * Whether the user granted this service notification access.
	 */
	public static boolean isEnabled(Context context) {
		// The setting holds flattened component names separated by colons; the service counts as
		// enabled when one of them unflattens to its own component.
		String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		ComponentName self = new ComponentName(context, NotificationListenService.class);
		if (listeners != null) {
			for (String name : listeners.split(":")) {
				if (self.equals(ComponentName.unflattenFromString(name))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		updateCount(sbn.getPackageName());
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		updateCount(sbn.getPackageName());
	}

	/**
	 * Recounting from the active list, rather than adding or subtracting one, keeps the count
	 * right after updates and missed callbacks: with three active for a package, removing one
	 * gives a recount of two.
	 */
	private void updateCount(String pkg) {
		if (!NotificationFilter.getInstance().contains(pkg)) {
			return;
		}
		int count = 0;
		StatusBarNotification[] active = getActiveNotifications();
		if (active != null) {
			for (StatusBarNotification n : active) {
				if (pkg.equals(n.getPackageName())) {
					count++;
				}
			}
		}
		BadgeStore.getInstance().setCount(pkg, count);
		Intent intent = new Intent(ACTION_BADGE_CHANGED);
		intent.putExtra(EXTRA_PACKAGE, pkg);
		intent.putExtra(EXTRA_COUNT, count);
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
