/*
 * Builds the launcher's storage paths as strings under external storage and creates the
 * directories. Most sit under Android/data/<package name>, while the theme directory sits under
 * <package name>/.theme at the storage root. When external storage is not mounted the root part is
 * empty, so every path starts at the file system root, such as /Android/data/<package name>.
 */
package com.prilerex.xlauncher;

import android.os.Environment;

import com.syrorel.alauncher.app.LaucherApplication;

import java.io.File;

public class StoragePaths {
	public static String ANDROID_DATA_DIR = "Android/data";

	/**
	 * mkdirs creates missing parents too, so each call works even before the root exists; its
	 * result is not checked.
	 */
	public static void createDirectories() {
		new File(getAppRootPath()).mkdirs();
		new File(getCacheDirPath()).mkdirs();
		new File(getImageDirPath()).mkdirs();
		new File(getThemeDirPath()).mkdirs();
		new File(getTempDirPath()).mkdirs();
		new File(getFileDirPath()).mkdirs();
	}

	public static String getAppRootPath() {
		String packageName = LaucherApplication.getInstance().getPackageName();
		return getExternalStorageRoot() + File.separator + ANDROID_DATA_DIR
				+ File.separator + packageName;
	}

	public static String getPackageRootPath() {
		String packageName = LaucherApplication.getInstance().getPackageName();
		return getExternalStorageRoot() + File.separator + packageName;
	}

	public static String getImageDirPath() {
		return getAppRootPath() + File.separator + "img";
	}

	public static String getCacheDirPath() {
		return getAppRootPath() + File.separator + "cache";
	}

	public static String getThemeDirPath() {
		return getPackageRootPath() + File.separator + ".theme";
	}

	public static String getTempDirPath() {
		return getAppRootPath() + File.separator + "temp";
	}

	public static String getFileDirPath() {
		return getAppRootPath() + File.separator + "file";
	}

	private static String getExternalStorageRoot() {
		boolean externalStorageAvailable = Environment
				.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return externalStorageAvailable ? Environment
				.getExternalStorageDirectory().toString() : "";
	}
}
