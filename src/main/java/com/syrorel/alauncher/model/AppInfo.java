/*
 * AppInfo describes one launcher item (an app, a shortcut or a built-in entry) with its grid
 * placement and icon. Static helpers persist it through LauncherData's appinfo_table. Rows are
 * identified by the package and activity pair. The save methods query first to choose between
 * insert and update, then remove any other item in the same page, position and folder, including a
 * top-level folder through FolderInfo.deleteAt. Icons are stored as PNG blobs and decoded back
 * into bitmaps when read.
 */
package com.syrorel.alauncher.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.prilerex.xlauncher.R;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.syrorel.alauncher.app.LaucherApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AppInfo {

	private static String TAG = AppInfo.class.getSimpleName();
	// dialer
	public static int TYPE_DIALER = 1;
	// messaging
	public static int TYPE_MESSAGING = 2;
	// boost
	public static int TYPE_BOOST = 3;
	// calendar
	public static int TYPE_CALENDAR = 4;
	// clock
	public static int TYPE_CLOCK = 5;
	// shortcut
	public static int TYPE_SHORTCUT = 6;
	// wallpaper setting
	public static int TYPE_WALLPAPER_SETTING = 7;
	// home setting
	public static int TYPE_HOME_SETTING = 8;

	/**
	 * Built-in items use these ids as both package and activity, so they are stored and looked up
	 * like real apps.
	 */
	public static String BOOST_ID = "boost";
	public static String WALLPAPER_ID = "wallpaper";
	public static String HOME_SETTING_ID = "home.setting";

	public String packageName;
	public String activityName;
	public String title;
	/**
	 * -1 means the item sits directly on a page; loadAppInfos treats values above 0 as being
	 * inside a folder.
	 */
	public long folderId;
	public int page;
	public int position;

	/**
	 * Snapshot of placement as read from the database, set in loadAppInfos so later moves can be
	 * compared against it.
	 */
	public int originalPage;
	public int originalPosition;
	public long originalFolderId;

	/**
	 * Stored in the issystem column; the built-in items set it to 1.
	 */
	public int systemApp;
	public Bitmap icon;
	public int type;

	public long rowId;

	/** Size of the package file in bytes. */
	public long size;

	/**
	 * Column names of appinfo_table, shared by every query here.
	 */
	private static String[] PROJECTION = new String[] { "_id", "title", "activity", "package", "icon", "issystem", "page", "position",
			"folder_id" };

	/**
	 * -1 marks "not placed"; saveAppInfo skips clearing the target slot while page or position is
	 * -1. The type field stays 0, which matches none of the TYPE constants.
	 */
	public AppInfo() {
		this.packageName = null;
		this.activityName = null;
		this.title = null;
		this.folderId = -1;
		this.page = -1;
		this.position = -1;
		this.originalPage = -1;
		this.originalPosition = -1;
		this.originalFolderId = -1;
		this.systemApp = 0;
		this.icon = null;
	}

	/**
	 * new String throws if the source's package, activity or title is null. The icon bitmap is
	 * shared, not copied, and type, rowId and size keep their defaults.
	 */
	public AppInfo(AppInfo shortcut) {
		this.packageName = new String(shortcut.packageName);
		this.activityName = new String(shortcut.activityName);

		this.title = new String(shortcut.title);
		this.folderId = shortcut.folderId;
		this.page = shortcut.page;
		this.position = shortcut.position;

		this.originalPage = shortcut.originalPage;
		this.originalFolderId = shortcut.originalFolderId;
		this.originalPosition = shortcut.originalPosition;
		this.systemApp = shortcut.systemApp;
		this.icon = shortcut.icon;
	}

	/**
	 * Writes only the icon column for this package and activity, updating existing rows or
	 * inserting when none match; a null icon does nothing.
	 */
	public void saveIcon(Context context) {
		if (this.icon == null) {

		} else {
			ContentValues values = new ContentValues();
			ContentResolver resolver = context.getContentResolver();

			values.put("icon", bitmapToBytes(this.icon));

			String[] args = appArgs(this.packageName, this.activityName);
			// The cursor is used only for its row count, to choose between insert and update.
			Cursor cursor = resolver.query(LauncherData.APP_INFO_URI, PROJECTION, "package=? and activity=?", args, null);

			// 没有这条记录
			if (cursor == null) {
				resolver.insert(LauncherData.APP_INFO_URI, values);
			} else {
				if (cursor.getCount() == 0) {
					resolver.insert(LauncherData.APP_INFO_URI, values);
				} else {

					resolver.update(LauncherData.APP_INFO_URI, values,
							"package=? and activity=?", args);
				}
				cursor.close();
			}
		}
	}

	/**
	 * Removes every app row in that slot; the numbers are concatenated straight into the
	 * condition.
	 */
	public static void deleteAt(Context context, int page, int position, long folderId) {

		ContentResolver resolver = context.getContentResolver();
		String condition = "page=" + page + " and position=" + position + " and folder_id=" + folderId;

		resolver.delete(LauncherData.APP_INFO_URI, condition, null);
	}

	/*
	 * Inserts or updates the app, then deletes any other app stored at the
	 * same page/position/folder.
	 */
	public static void saveAppInfo(Context context, AppInfo appInfo) {
		// The icon is written on insert, but on update only in debug mode, so normal updates keep
		// the stored icon. When the provider returns no cursor, the method inserts and skips the
		// slot clearing.
		if (appInfo == null) {

		} else {
			if (appInfo.icon == null) {
			}
			// 保存app信息
			ContentValues values = new ContentValues();
			values.put("title", appInfo.title);
			values.put("package", appInfo.packageName);
			values.put("activity", appInfo.activityName);
			values.put("folder_id", appInfo.folderId);
			values.put("issystem", appInfo.systemApp);
			values.put("page", appInfo.page);
			values.put("position", appInfo.position);

			ContentResolver resolver = context.getContentResolver();
			String[] args = appArgs(appInfo.packageName, appInfo.activityName);
			Cursor cursor = resolver.query(LauncherData.APP_INFO_URI, PROJECTION, "package=? and activity=?", args, null);
			if (cursor == null) {
				values.put("icon", bitmapToBytes(appInfo.icon));
				resolver.insert(LauncherData.APP_INFO_URI, values);
			} else {
				if (cursor.getCount() == 0) {
					Log.e(TAG, "saveAppInfo app=" + appInfo.title + "  save icon");
					values.put("icon", bitmapToBytes(appInfo.icon));
					resolver.insert(LauncherData.APP_INFO_URI, values);
				} else {
					if (LaucherApplication.getInstance().getDebugMode()) {
						Log.e(TAG, "saveAppInfo app=" + appInfo.title + "  save icon");
						values.put("icon", bitmapToBytes(appInfo.icon));
					}
					resolver.update(LauncherData.APP_INFO_URI, values, "package=? and activity=?", args);
				}
				cursor.close();
				if (appInfo.page == -1 || appInfo.position == -1) {

				} else {
					// Example: page 1, position 3, folder -1 removes the other app rows at 1/3/-1
					// and then the folder in that cell; the not (...) clause keeps the row just
					// written.
					String condition = "page=" + appInfo.page + " and position=" + appInfo.position + " and folder_id=" + appInfo.folderId
							+ " and not (package=? and activity=?)";
					resolver.delete(LauncherData.APP_INFO_URI, condition, args);
					if (appInfo.folderId == -1) {
						FolderInfo.deleteAt(context, appInfo.page, appInfo.position);
					}
				}
			}
		}
	}

	/**
	 * Same flow as saveAppInfo, except the icon is always written; a null or recycled bitmap
	 * stores a null blob.
	 */
	public static void upsertAppInfo(Context context, AppInfo appInfo) {
		if (appInfo == null) {

		} else {
			if (appInfo.icon == null) {
			}
			// 保存app信息
			ContentValues values = new ContentValues();
			values.put("title", appInfo.title);
			values.put("package", appInfo.packageName);
			values.put("activity", appInfo.activityName);
			values.put("folder_id", appInfo.folderId);
			values.put("issystem", appInfo.systemApp);
			values.put("page", appInfo.page);
			values.put("position", appInfo.position);
			values.put("icon", bitmapToBytes(appInfo.icon));

			ContentResolver resolver = context.getContentResolver();
			String[] args = appArgs(appInfo.packageName, appInfo.activityName);
			Cursor cursor = resolver.query(LauncherData.APP_INFO_URI, PROJECTION, "package=? and activity=?", args, null);
			if (cursor == null) {
				resolver.insert(LauncherData.APP_INFO_URI, values);
			} else {
				if (cursor.getCount() == 0) {
					resolver.insert(LauncherData.APP_INFO_URI, values);
				} else {
					resolver.update(LauncherData.APP_INFO_URI, values, "package=? and activity=?", args);
				}
				cursor.close();
				if (appInfo.page == -1 || appInfo.position == -1) {

				} else {
					String condition = "page=" + appInfo.page + " and position=" + appInfo.position + " and folder_id=" + appInfo.folderId
							+ " and not (package=? and activity=?)";
					resolver.delete(LauncherData.APP_INFO_URI, condition, args);
					if (appInfo.folderId == -1) {
						FolderInfo.deleteAt(context, appInfo.page, appInfo.position);
					}
				}
			}
		}
	}

	/**
	 * Null or recycled bitmaps give null. PNG is lossless, so the quality value of 100 has no
	 * effect.
	 */
	static byte[] bitmapToBytes(Bitmap bitmap) {
		byte[] value = null;
		if (bitmap == null || bitmap.isRecycled()) {

		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			value = bos.toByteArray();
			try {
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * String.valueOf turns a null name into the text "null", so the selection arguments are never
	 * null.
	 */
	private static String[] appArgs(String packageName, String activityName) {
		return new String[] { String.valueOf(packageName), String.valueOf(activityName) };
	}

	/**
	 * Returns null, not an empty list, when there is no cursor or the table is empty. Icons are
	 * decoded only for items outside folders; folder members keep a null icon, which loadIcon can
	 * fetch later.
	 */
	public static ArrayList<AppInfo> loadAppInfos(Context context) {
		ArrayList<AppInfo> appInfos = null;
		Cursor cursor = context.getContentResolver().query(LauncherData.APP_INFO_URI, PROJECTION, null, null, null);
		if (cursor == null) {

		} else {
			if (cursor.moveToFirst()) {
				appInfos = new ArrayList<AppInfo>();
				do {
					AppInfo appInfo = new AppInfo();
					appInfo.title = cursor.getString(cursor.getColumnIndex("title"));
					appInfo.packageName = cursor.getString(cursor.getColumnIndex("package"));
					appInfo.activityName = cursor.getString(cursor.getColumnIndex("activity"));
					appInfo.folderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
					appInfo.systemApp = cursor.getInt(cursor.getColumnIndex("issystem"));
					appInfo.page = cursor.getInt(cursor.getColumnIndex("page"));
					appInfo.position = cursor.getInt(cursor.getColumnIndex("position"));
					appInfo.originalPage = appInfo.page;
					appInfo.originalPosition = appInfo.position;
					appInfo.originalFolderId = appInfo.folderId;
					if (appInfo.folderId > 0) {

					} else {
						byte[] bytes = cursor.getBlob(cursor.getColumnIndex("icon"));
						if (bytes != null) {
							appInfo.icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						}
					}
					appInfos.add(appInfo);
				} while (cursor.moveToNext());
				cursor.close();
			} else {
				cursor.close();
			}
		}

		return appInfos;
	}

	/**
	 * Reads the first matching row only. Returns null for a null item, a missing row or an empty
	 * blob.
	 */
	public static Bitmap loadIcon(Context context, AppInfo appInfo) {
		Bitmap icon = null;
		if (appInfo == null) {

		} else {
			Cursor cursor = context.getContentResolver().query(
					LauncherData.APP_INFO_URI,
					PROJECTION,
					"package=? and activity=?", appArgs(appInfo.packageName, appInfo.activityName),
					null);
			if (cursor == null) {

			} else {
				if (cursor.moveToFirst()) {
					byte[] bytes = cursor.getBlob(cursor.getColumnIndex("icon"));
					if (bytes == null) {

					} else {
						icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
				}
				cursor.close();
			}
		}

		return icon;
	}

	/**
	 * Builds the item in memory only. Its icon is a blank, transparent ARGB bitmap sized to the
	 * scaled icon width and cell height.
	 */
	public static AppInfo createBoostItem() {
		Context context = LaucherApplication.getInstance();
		AppInfo boostInfo = new AppInfo();
		boostInfo.title = context.getResources().getString(R.string.boost);
		boostInfo.type = TYPE_BOOST;
		boostInfo.activityName = BOOST_ID;
		boostInfo.packageName = BOOST_ID;
		boostInfo.systemApp = 1;
		boostInfo.icon = Bitmap.createBitmap(ScreenLayoutConfig.getIconWidthScaled(), ScreenLayoutConfig.getCellHeightScaled(),
				Bitmap.Config.ARGB_8888);
		return boostInfo;
	}

	/**
	 * Same pattern as the boost item, keyed by the home-setting id.
	 */
	public static AppInfo createHomeSettingItem() {
		Context context = LaucherApplication.getInstance();
		AppInfo item = new AppInfo();
		item.title = context.getResources().getString(R.string.setting);
		item.type = TYPE_HOME_SETTING;
		item.activityName = HOME_SETTING_ID;
		item.packageName = HOME_SETTING_ID;
		item.systemApp = 1;
		item.icon = Bitmap.createBitmap(ScreenLayoutConfig.getIconWidthScaled(), ScreenLayoutConfig.getCellHeightScaled(),
				Bitmap.Config.ARGB_8888);
		return item;
	}

}
