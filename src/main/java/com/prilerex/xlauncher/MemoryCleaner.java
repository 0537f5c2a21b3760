package com.prilerex.xlauncher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.syrorel.alauncher.app.LaucherApplication;

/**
 * Reads how much memory is in use and frees memory by ending other apps' background processes.
 */
public class MemoryCleaner {

	public static class Status {
		/** Percent of the device's memory in use, 0 to 100. */
		public int usedPercent;
	}

	public static class Result {
		/** Megabytes that became available during the clean; 0 when nothing was freed. */
		public long freedMemory;
	}

	private static ActivityManager.MemoryInfo readMemory(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);
		return info;
	}

	public static Status getStatus() {
		ActivityManager.MemoryInfo info = readMemory(LaucherApplication.getInstance());
		Status status = new Status();
		if (info.totalMem > 0) {
			status.usedPercent = (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
		}
		return status;
	}

	/**
	 * Runs on a worker thread. Every installed package but this one is asked to end its
	 * background processes.
	 */
	public static Result clean(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		long before = readMemory(context).availMem;
		for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
			if (!app.packageName.equals(context.getPackageName())) {
				manager.killBackgroundProcesses(app.packageName);
			}
		}
		long after = readMemory(context).availMem;
		Result result = new Result();
		result.freedMemory = Math.max(0, after - before) / (1024 * 1024);
		return result;
	}
}
