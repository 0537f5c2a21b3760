/*
 * Models one folder: its place, title and tile icon, plus the in-memory list of its member apps,
 * and moves it to and from the launcher's content provider. A new folder gets a millisecond id
 * bumped by a shared counter. Loading reads only folder rows, and saving updates by folder id,
 * inserting when no row exists. Removing a package drops matching members from memory and their
 * rows, rebuilds the tile with createIcon and saves the folder on a background thread.
 */
package com.syrorel.alauncher.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prilerex.xlauncher.ScreenLayoutConfig;

import java.util.ArrayList;

/**
 * A folder on a page or in the dock. The folder row lives in folderinfo_table; its members are
 * rows of appinfo_table whose folder_id is this id, placed by page and position inside the
 * folder.
 */
public class FolderInfo {

	/**
	 * Also caps the tile: createIcon draws at most this many member icons, three per row.
	 */
	public static final int APPS_PER_PAGE = 9;

	/**
	 * Shared by all folders and only ever incremented, under the class lock in getIdOffset.
	 */
	private static long idOffset;

	/**
	 * The folder's key is folder_id; _id is the provider's own row id and is not read back.
	 */
	private static String[] PROJECTION = new String[] { "_id", "folder_id", "title", "page", "position", "icon" };

	public long id;
	public String title;
	public int page;
	public int position;
	/**
	 * Where the folder was last stored: loadFolderInfos sets these to the loaded place, and a new
	 * folder has -1.
	 */
	public int originalPage;
	public int originalPosition;
	public ArrayList<AppInfo> items;
	/**
	 * The composite tile from createIcon or the stored blob; an ItemView for this folder follows
	 * this reference.
	 */
	public Bitmap icon;

	/**
	 * A new folder is unplaced (-1), so its first save always happens, and its id is positive and
	 * unique even for folders made in the same millisecond.
	 */
	public FolderInfo() {
		// E.g. at time 1000 with the counter at 4, the id is 1005, and a second folder in the same
		// millisecond gets 1006.
		id = System.currentTimeMillis() + getIdOffset(null);
		page = -1;
		position = -1;
		originalPage = -1;
		originalPosition = -1;
		items = new ArrayList<AppInfo>();
	}

	/**
	 * Grows on every call.
	 */
	public static synchronized long getIdOffset(Context context) {
		return ++idOffset;
	}

	/**
	 * The app leaves any page or dock slot; the folder places it in setFolderInfo.
	 */
	public void addItem(AppInfo app) {
		app.folderId = id;
		app.page = -1;
		app.position = -1;
		items.add(app);
	}

	/**
	 * The folder stays even when it becomes empty; only its members are removed. The new icon is
	 * stored off the UI thread, so a reload shows it too. The lock on this folder keeps a save
	 * thread that is writing the members (WorkSpace.saveItemPositions) out of the change.
	 */
	public void removePackage(String pkg, final Context context) {
		boolean removed = false;
		synchronized (this) {
			// Walks backwards so that removing index i does not shift members that are still to be
			// checked.
			for (int i = items.size() - 1; i >= 0; i--) {
				AppInfo app = items.get(i);
				if (pkg.equals(app.packageName)) {
					items.remove(i);
					// The member's row is found by its page and position inside this folder, which
					// this method leaves unchanged on the AppInfo.
					AppInfo.deleteAt(context, app.page, app.position, id);
					removed = true;
				}
			}
		}
		// Rebuilt even when nothing matched, so every call leaves a fresh tile in icon.
		icon = createIcon(context);
		if (removed) {
			new Thread() {
				@Override
				public void run() {
					saveFolder(context, FolderInfo.this);
				}
			}.start();
		}
	}

	/**
	 * Members loaded from the database come without an icon; they get theirs from the database or
	 * the package manager.
	 */
	public void loadItemIcons(Context context) {
		for (AppInfo app : items) {
			// A recycled bitmap counts as missing, so it is reloaded rather than drawn.
			if (app.icon == null || app.icon.isRecycled()) {
				app.icon = AppInfo.loadIcon(context, app);
			}
			if (app.icon == null) {
				// The AppLoader icon is used only when the database had none.
				app.icon = AppLoader.getInstance().getAppIcon(app);
			}
		}
	}

	/**
	 * A tile the size of an app icon with the first nine members' icons in a 3x3 grid.
	 */
	public Bitmap createIcon(Context context) {
		loadItemIcons(context);
		int width = ScreenLayoutConfig.getIconWidthScaled();
		int height = ScreenLayoutConfig.getCellHeightScaled();
		// Sized like one app tile (icon width by cell height), so ItemView draws it in the same
		// face rect as an app icon.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setColor(0x99ffffff);
		// Rounded, translucent white plate behind the members; e.g. width 120 gives a corner
		// radius of 24.
		float corner = width / 5f;
		canvas.drawRoundRect(new RectF(0, 0, width, height), corner, corner, paint);

		// Four gaps surround three cells on each axis. E.g. width 120 gives gap 10 and cellW (120
		// - 40) / 3 = 26; height 150 gives cellH 36; member 4 (row 1, column 1) lands at left 10 +
		// 36 = 46 and top 10 + 46 = 56.
		int gap = width / 12;
		int cellW = (width - gap * 4) / 3;
		int cellH = (height - gap * 4) / 3;
		for (int i = 0; i < items.size() && i < APPS_PER_PAGE; i++) {
			AppInfo app = items.get(i);
			int left = gap + (i % 3) * (cellW + gap);
			int top = gap + (i / 3) * (cellH + gap);
			canvas.drawBitmap(app.icon, null, new Rect(left, top, left + cellW, top + cellH), paint);
		}
		return bitmap;
	}

	/**
	 * Updates the folder's row, or inserts it when there is none yet.
	 */
	public static void saveFolder(Context context, FolderInfo folder) {
		ContentValues values = new ContentValues();
		values.put("folder_id", folder.id);
		values.put("title", folder.title);
		values.put("page", folder.page);
		values.put("position", folder.position);
		// Without a blob the icon column is left out, so an update keeps the row's old icon.
		byte[] icon = AppInfo.bitmapToBytes(folder.icon);
		if (icon != null) {
			values.put("icon", icon);
		}
		ContentResolver resolver = context.getContentResolver();
		String[] args = new String[] { String.valueOf(folder.id) };
		// Two threads saving the same new folder would otherwise both find no row and insert two.
		synchronized (folder) {
			// update returns the number of rows changed; zero means the folder has no row yet.
			if (resolver.update(LauncherData.FOLDER_INFO_URI, values, "folder_id=?", args) == 0) {
				resolver.insert(LauncherData.FOLDER_INFO_URI, values);
			}
		}
	}

	/**
	 * Removes whatever folder rows sit at this place, whichever folder id they carry.
	 */
	public static void deleteAt(Context context, int page, int position) {
		context.getContentResolver().delete(LauncherData.FOLDER_INFO_URI, "page=? and position=?",
				new String[] { String.valueOf(page), String.valueOf(position) });
	}

	/**
	 * Members are not read here: the loader puts each stored app into its folder. Returns null
	 * when no folder is stored.
	 */
	public static ArrayList<FolderInfo> loadFolderInfos(Context context) {
		// Stays null, not empty, when the cursor is null or has no rows.
		ArrayList<FolderInfo> folders = null;
		Cursor cursor = context.getContentResolver().query(LauncherData.FOLDER_INFO_URI, PROJECTION, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				folders = new ArrayList<FolderInfo>();
				do {
					// The id the constructor made is overwritten below, though making it still
					// advances the shared counter.
					FolderInfo folder = new FolderInfo();
					folder.id = cursor.getLong(cursor.getColumnIndex("folder_id"));
					folder.title = cursor.getString(cursor.getColumnIndex("title"));
					folder.page = cursor.getInt(cursor.getColumnIndex("page"));
					folder.position = cursor.getInt(cursor.getColumnIndex("position"));
					folder.originalPage = folder.page;
					folder.originalPosition = folder.position;
					byte[] bytes = cursor.getBlob(cursor.getColumnIndex("icon"));
					if (bytes != null) {
						folder.icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
					folders.add(folder);
				} while (cursor.moveToNext());
			}
			// Closed on every path that got a cursor, including the one with no rows.
			cursor.close();
		}
		return folders;
	}
}
