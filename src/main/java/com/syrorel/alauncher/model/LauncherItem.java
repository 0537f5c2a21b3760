/*
 * Stores and reads per-component launcher icons through a content provider at
 * LauncherData.USER_ICON_URI, with rows keyed by the package and activity columns. loadIcon
 * fetches one stored icon for a component, loadComponentKeys lists every component that has a
 * stored row, and save writes an item's icon as PNG bytes. save queries first and then inserts or
 * updates, so each package/activity pair is meant to map to a single row.
 */
package com.syrorel.alauncher.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class LauncherItem {

	private static String[] FULL_PROJECTION = new String[] {
			"_id",
			"package",
			"activity",
			"icon"
	};

	/**
	 * Same columns as FULL_PROJECTION minus the icon blob, so listing keys does not pull image
	 * bytes out of the provider.
	 */
	private static String[] BASIC_PROJECTION = new String[] {
			"_id",
			"package",
			"activity",
	};

	public String packageName;
	public String activityName;
	public Bitmap icon;

	/**
	 * Returns the decoded icon stored for this package/activity pair, or null when the query
	 * returns no cursor or no matching row. Only the first matching row is read. BitmapFactory
	 * returns null if the stored bytes are not a decodable image, and that null is passed straight
	 * back.
	 */
	public static Bitmap loadIcon(Context context, String packageName,
			String activityName) {
		Bitmap bitmap = null;
		String where = "package=? and activity=?";
		String[] whereArgs = new String[] { String.valueOf(packageName),
				String.valueOf(activityName) };
		Cursor cursor = context.getContentResolver().query(
				LauncherData.USER_ICON_URI, FULL_PROJECTION, where, whereArgs, null);
		if (cursor != null) {
			if (!(cursor.moveToFirst())) {
				cursor.close();
			} else {
				byte[] iconbytes = cursor.getBlob(cursor
						.getColumnIndex("icon"));
				bitmap = BitmapFactory.decodeByteArray(iconbytes, 0,
						iconbytes.length);
				cursor.close();
			}
		}
		return bitmap;
	}
	
	/**
	 * Builds one key per stored row. It returns null, not an empty list, when the cursor is null
	 * or has no rows, so callers must check for null before iterating.
	 */
	public static ArrayList<String> loadComponentKeys(Context context) {
		ArrayList<String> keys = null;
		Cursor cursor = context.getContentResolver().query(
				LauncherData.USER_ICON_URI, BASIC_PROJECTION, null, null, null);
		if (cursor != null) {
			if (!(cursor.moveToFirst())) {
				cursor.close();
			} else {
				keys = new ArrayList<String>();
				do {
					// The key is the package and activity joined by an underscore. For example,
					// package com.example.app with activity com.example.app.Main gives
					// "com.example.app_com.example.app.Main".
					String key = cursor.getString(cursor.getColumnIndex("package")) + "_" 
							+ cursor.getString(cursor.getColumnIndex("activity"));
					keys.add(key);
				} while (cursor.moveToNext());
				cursor.close();
			}
		}
		return keys;
	}

	/**
	 * Inserts or updates the row for the item's package/activity pair. A null item does nothing.
	 * The icon is re-encoded as PNG on every call, so item.icon must be set before saving.
	 */
	public static void save(Context context, LauncherItem item) {
		if (item != null) {
			ContentResolver contentResolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("package", item.packageName);
			values.put("activity", item.activityName);
			values.put("icon", toPngBytes(item.icon));
			String where = "package=? and activity=?";
			String[] whereArgs = new String[] {
					String.valueOf(item.packageName),
					String.valueOf(item.activityName) };
			Cursor cursor = contentResolver.query(LauncherData.USER_ICON_URI,
					FULL_PROJECTION, where, whereArgs, null);

			// A missing cursor or zero matching rows means the pair is new, so a row is inserted.
			// Otherwise update rewrites every row matched by the same selection.
			if (cursor == null || cursor.getCount() == 0) {
				contentResolver.insert(LauncherData.USER_ICON_URI, values);
			} else {
				contentResolver.update(LauncherData.USER_ICON_URI, values,
						where, whereArgs);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Encodes the bitmap as PNG into memory. PNG is lossless, so the quality argument of 100 has
	 * no effect on the output.
	 */
	private static byte[] toPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
		byte[] bytes = o.toByteArray();
		try {
			o.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
}
