package com.prilerex.xlauncher;

import android.content.Context;
import android.util.Log;

/**
 * The analytics facade: events and screen visits go to the log.
 */
public class ActivityTracker {
	private static final String TAG = "ActivityTracker";

	public static void trackEvent(Context context, String event) {
		Log.d(TAG, "event " + event);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
