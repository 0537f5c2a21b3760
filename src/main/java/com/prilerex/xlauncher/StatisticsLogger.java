/*
 * Forwards an event name to ActivityTracker.trackEvent with the application context, so callers
 * need no Context but the application instance must exist.
 */
package com.prilerex.xlauncher;

import android.content.Context;

import com.syrorel.alauncher.app.LaucherApplication;

public class StatisticsLogger {
	private static String TAG = "Statistic";

	public static void logEvent(String tag) {
		LaucherApplication application = LaucherApplication.getInstance();
		Context context = application.getApplicationContext();
		ActivityTracker.trackEvent(context, tag);

	}
}
