/*
 * Holds the installed themes and serves the current theme's icons, wallpaper and widget styling,
 * falling back to built-in defaults. The current theme id lives in preferences under
 * AppConstants.prefCurTheme, and every style getter reads it again before looking the id up in the
 * themes map. So a theme counts only once loadInstalledThemes has scanned its directory into that
 * map. The first getInstance maps drawable ids to icon file names, then copies bundled theme
 * archives from assets and unzips them on a background thread. That thread does not add them to
 * the map, so a later loadInstalledThemes call is needed to see them. applyTheme saves the id,
 * sets the wallpaper on another thread and broadcasts Launcher.ACTION_RESET.
 */
package com.syrorel.alauncher.model;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.prilerex.xlauncher.AppConstants;
import com.prilerex.xlauncher.DrawableLoader;
import com.prilerex.xlauncher.PermissionChecker;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.StoragePaths;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.activity.Launcher;
import com.syrorel.alauncher.app.LaucherApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 主题管理
 */
public class ThemeManager {

	private static final String TAG = ThemeManager.class.getSimpleName();

	/**
	 * Created and initialized on the first getInstance call. There is no locking, so the first
	 * call is expected from a single thread.
	 */
	private static ThemeManager instance;

	public static ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
			instance.initThemes();
		}
		return instance;
	}

	/**
	 * Maps a drawable resource id to the file name a theme may supply under its icons folder to
	 * replace that drawable.
	 */
	private HashMap<Integer, String> iconFileNames = new HashMap<Integer, String>();

	private HashMap<String, String> stringCache = new HashMap<String, String>();

	private HashMap<String, ThemeInfo> themes = new HashMap<String, ThemeInfo>();
	private HashMap<String, ThemeInfo> themeCache = new HashMap<String, ThemeInfo>();

	/**
	 * Set to true by the asset-copy thread once it has processed every bundled theme archive, and
	 * read through isReady. It is volatile so that other threads see the write.
	 */
	private volatile boolean ready;

	/**
	 * When no theme is active, or the theme lacks a value, selects the alternate set of
	 * touch-panel defaults used by several getters below. The shown code never changes it from
	 * false.
	 */
	boolean darkTheme = false;

	/**
	 * Picks one wallpaper by screen width: up to 480 uses wallpaper1, up to 720 uses wallpaper2,
	 * anything wider uses wallpaper3. For example, a 1080-wide screen uses wallpaper3. If the
	 * chosen file is missing or not a decodable image, no other size is tried and the wallpaper is left unchanged.
	 */
	private void applyWallpaper(final ThemeInfo themeInfo,
			final Context context) {
		int screenW = ScreenLayoutConfig.getScreenWidth();
		int screenH = ScreenLayoutConfig.getScreenHeight();
		String wpPath = null;
		if (screenW <= 480) {
			wpPath = themeInfo.wallpaper1Path;
		} else if (screenW <= 720) {
			wpPath = themeInfo.wallpaper2Path;
		} else {
			wpPath = themeInfo.wallpaper3Path;
		}
		if (wpPath == null || !(new File(wpPath).exists())) {
			return;
		}
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(context);
		Bitmap bitmap = BitmapFactory.decodeFile(wpPath);
		if (bitmap == null) {
			return;
		}
		int bitmapW = bitmap.getWidth();
		int bitmapH = bitmap.getHeight();
		try {
			// The screen size is suggested as the desired wallpaper size before setBitmap. An
			// IOException from setting the wallpaper is only printed.
			wallpaperManager.suggestDesiredDimensions(screenW, screenH);
			wallpaperManager.setBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Icon names are mapped first. Asset copying then starts its own thread and returns at once,
	 * so initThemes finishes before any bundled theme has been unpacked.
	 */
	private void initThemes() {
		initIconFileNames();

		copyAssetThemes();
	}

	private void initIconFileNames() {
		iconFileNames.clear();
		iconFileNames.put(R.drawable.app_browser, "app_browser.png");// 浏览器
		iconFileNames.put(R.drawable.app_calculator, "app_calculator.png");// 计算器
		iconFileNames.put(R.drawable.app_camera, "app_camera.png");// 相机
		iconFileNames.put(R.drawable.app_clock, "app_clock.png");// 时钟
		iconFileNames.put(R.drawable.app_contacts, "app_contacts.png");// 联络人
		iconFileNames.put(R.drawable.app_dialer, "app_dialer.png");// 拨号
		iconFileNames.put(R.drawable.app_download, "app_download.png");// 下载
		iconFileNames.put(R.drawable.app_gallery, "app_gallery.png");// 相册
		iconFileNames.put(R.drawable.app_gsettings, "app_gsettings.png");// 设置
		iconFileNames.put(R.drawable.app_mail, "app_mail.png");// 邮件
		iconFileNames.put(R.drawable.app_map, "app_map.png");// 地图
		iconFileNames.put(R.drawable.app_music, "app_music.png");// 音乐
		iconFileNames.put(R.drawable.app_settings, "app_settings.png");// 设置
		iconFileNames.put(R.drawable.app_text, "app_text.png");// 信息
		iconFileNames.put(R.drawable.app_videos, "app_videos.png");// 视频

		// 第三方应用图标
		iconFileNames.put(R.drawable.app_chrome, "app_chrome.png");// Chrome
		iconFileNames.put(R.drawable.app_com_google_android_talk,
				"app_com_google_android_talk.png");// GTalk
		iconFileNames.put(R.drawable.app_facebook, "app_facebook.png");// Facebook
		iconFileNames.put(R.drawable.app_gamecenter, "app_gamecenter.png");// GameCenter
		iconFileNames.put(R.drawable.app_gmail, "app_gmail.png");// Gmail
		iconFileNames.put(R.drawable.app_google, "app_google.png");// Google
		iconFileNames.put(R.drawable.app_googleplus, "app_googleplus.png");// Google+
		iconFileNames.put(R.drawable.app_store, "app_store.png");// Play Store
		iconFileNames.put(R.drawable.app_youtube, "app_youtube.png");// Youtube

		// 桌面界面
		iconFileNames.put(R.drawable.home_setting, "home_setting.png");// 桌面设置图标
		iconFileNames.put(R.drawable.boost_bg, "boost_bg.png");// 加速背景
		iconFileNames.put(R.drawable.calendar_bg, "calendar_bg.png");// 日历背景

	}

	/**
	 * Returns the current theme's replacement for resId, scaled to the icon width by cell height.
	 * It falls back to the scaled built-in drawable when no theme is set, the theme's file is
	 * missing or the file does not decode. The themed path is built from the theme id stored in
	 * preferences, so it works even before loadInstalledThemes fills the themes map.
	 */
	public Bitmap getIcon(int resId) {
		Bitmap resultBitmap = null;
		if (iconFileNames == null) {
			return getDefaultIcon(resId);
		}
		String themeId = getCurrentTheme();
		if (themeId == null) {
			resultBitmap = getDefaultIcon(resId);
		} else {
			// A resId missing from iconFileNames gives a null name. The path built from it is then
			// not expected to exist, so the default icon is used.
			String iconFileName = iconFileNames.get(resId);
			String iconPath = StoragePaths.getThemeDirPath() + File.separator
					+ themeId + File.separator + ThemeInfo.ICONS_DIR_NAME
					+ File.separator + iconFileName;
			File file = new File(iconPath);
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
				if (bitmap == null) {
					bitmap = getDefaultIcon(resId);
				} else {
					int width = ScreenLayoutConfig.getIconWidthScaled();
					int height = ScreenLayoutConfig.getCellHeightScaled();
					// Scaling happens only when the size differs. A file already at exactly the
					// target width and height is returned as decoded, without being copied into a
					// new bitmap.
					if (bitmap.getWidth() != width
							|| bitmap.getHeight() != height) {
						Bitmap scaledBitmap = Bitmap.createBitmap(width,
								height, Config.ARGB_8888);
						Canvas canvas = new Canvas(scaledBitmap);
						canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
								Paint.ANTI_ALIAS_FLAG
										| Paint.FILTER_BITMAP_FLAG));
						Rect src = new Rect(0, 0, bitmap.getWidth(),
								bitmap.getHeight());
						Rect dst = new Rect(0, 0, width, height);
						canvas.drawBitmap(bitmap, src, dst, null);
						bitmap = scaledBitmap;
					}
				}
				resultBitmap = bitmap;
			} else {
				resultBitmap = getDefaultIcon(resId);
			}
		}
		return resultBitmap;
	}

	/**
	 * Persists the theme id. Passing null clears it, which makes every getter use its built-in
	 * defaults.
	 */
	public void setCurrentTheme(String themeId) {
		PrefUtil.putString(LaucherApplication.getInstance(), 
				AppConstants.prefCurTheme,
				themeId);
	}

	/**
	 * The id is saved even when it is not in themes. In that case the wallpaper is left untouched,
	 * but the reset broadcast is still sent and the method still returns true.
	 */
	public boolean applyTheme(final Context context, String themeId) {
		final ThemeInfo themeInfo = themes.get(themeId);

		setCurrentTheme(themeId);

		if (themeInfo != null) {
			// Decoding and setting the wallpaper run off the calling thread. The reset broadcast
			// below is sent without waiting for it, so the launcher may redraw before the new
			// wallpaper is in place.
			Thread wpThread = new Thread() {
				public void run() {
					applyWallpaper(themeInfo, context);
				}
			};
			wpThread.start();
		}
		context.sendBroadcast(new Intent(Launcher.ACTION_RESET));
		return true;
	}

	/**
	 * Always draws the resource into a fresh ARGB_8888 bitmap sized icon width by cell height,
	 * even when the source already has that size. The drawable must be a BitmapDrawable, or the
	 * cast fails.
	 */
	public Bitmap getDefaultIcon(int resId) {
		Bitmap resultBitmap = null;
		int width = ScreenLayoutConfig.getIconWidthScaled();
		int height = ScreenLayoutConfig.getCellHeightScaled();
		Resources res = LaucherApplication.getInstance().getResources();

		Bitmap bitmap = ((BitmapDrawable) DrawableLoader.getDrawable(res, resId,
				null)).getBitmap();

		Bitmap scaledBitmap = Bitmap.createBitmap(width, height,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect dst = new Rect(0, 0, width, height);
		canvas.drawBitmap(bitmap, src, dst, null);
		bitmap = scaledBitmap;
		resultBitmap = bitmap;
		return resultBitmap;
	}

	public ThemeInfo getTheme(String themeId) {
		return themes.get(themeId);
	}

	/**
	 * Rebuilds themes from the subdirectories of the theme folder, using each directory name as
	 * the theme id. Without the storage permission it returns before clearing, so the previous map
	 * is kept. Subdirectories that readThemeFile rejects, because they have no name, are left out.
	 */
	public void loadInstalledThemes() {
		Log.e(TAG, "loadInstalledThemes");

		int status = PermissionChecker.checkSelfPermission(
				LaucherApplication.getInstance(),
				Manifest.permission.READ_EXTERNAL_STORAGE);
		if (status != PackageManager.PERMISSION_GRANTED) {
			Log.e(TAG, "loadInstalledThemes  has no READ_EXTERNAL_STORAGE permission");
			return;
		}
		// Clearing first means a theme whose directory has been deleted drops out of the map on
		// this scan.
		themes.clear();

		String filePath = StoragePaths.getThemeDirPath();
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		} else {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				File themeDir = files[i];
				if (themeDir.isDirectory()) {
					String themeId = themeDir.getName();
					ThemeInfo themeInfo = ThemeInfo.readThemeFile(
							themeDir.getAbsolutePath(), themeId);
					if (themeInfo != null) {
						themes.put(themeId, themeInfo);
					}
				}
			}
			// A saved theme that is no longer installed is reset to null, the built-in style. This
			// check only runs when the themes directory already existed.
			String curThemeName = getCurrentTheme();
			if (themes.get(curThemeName) == null) {
				setCurrentTheme(null);
			}
		}
	}

	public String getCurrentTheme() {
		return PrefUtil.getString(LaucherApplication.getInstance(),
				AppConstants.prefCurTheme, null);
	}

	/**
	 * Copies the map's values into a new list. Their order follows HashMap iteration, not install
	 * or name order.
	 */
	public ArrayList<ThemeInfo> getThemes() {
		ArrayList<ThemeInfo> arr = new ArrayList<ThemeInfo>();
		for (Map.Entry<String, ThemeInfo> o : themes.entrySet()) {
			arr.add(o.getValue());
		}
		return arr;
	}

	/**
	 * A theme value of 0 counts as "not set" and keeps the cell-padding default. Any other value
	 * is passed through ScreenLayoutConfig.scaleTo720 before use.
	 */
	public int getCalendarWeekDaySize() {
		int result = ScreenLayoutConfig.getCellPaddingLarge();
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			if (theme.calendarWeekDaySize != 0) {
				result = ScreenLayoutConfig
						.scaleTo720(theme.calendarWeekDaySize);
			}
		}
		return result;
	}

	public int getCalendarDateSize() {
		int result = ScreenLayoutConfig.getCellPaddingMid();
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			if (theme.calendarDateSize != 0) {
				result = ScreenLayoutConfig.scaleTo720(theme.calendarDateSize);
			}
		}
		return result;
	}

	public String getCalendarWeekDayColor() {
		String result = "#ff0000";
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			if (theme.calendarWeekDayColor != null) {
				result = theme.calendarWeekDayColor;
			}
		}
		return result;
	}

	/**
	 * Unlike the size getters, this has no zero check: once a theme is active, its calendarGapH is
	 * always passed through scaleTo720, including the field's default of 0.
	 */
	public int getCalendarGapH() {
		int result = 0;
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			result = ScreenLayoutConfig.scaleTo720(theme.calendarGapH);
		}
		return result;
	}

	public String getCalendarDateColor() {
		String result = "#000000";
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			if (theme.calendarDateColor != null) {
				result = theme.calendarDateColor;
			}
		}
		return result;
	}

	/**
	 * The default depends on darkTheme only when no theme is active, or when the theme gives no
	 * color. For example, with darkTheme true and no theme, the result is "#96FFFFFF".
	 */
	public String getTouchPanelColor() {
		String result;
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme == null || theme.touchPanelColor == null) {
			result = darkTheme ? "#96FFFFFF" : "#ffffff";
		} else {
			result = theme.touchPanelColor;
		}
		return result;
	}

	public String getTouchPanelFontColor() {
		String result = "#888888";
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			if (theme.touchPanelFontColor != null) {
				result = theme.touchPanelFontColor;
			}
		}
		return result;
	}

	/**
	 * With a theme active, the theme's int is returned as is and darkTheme has no effect. A theme
	 * without the key yields the ThemeInfo field default of 1, not the darkTheme-based value.
	 */
	public int getTouchPanelTitle() {
		int result = darkTheme ? 0 : 1;
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			result = theme.touchPanelTitle;
		}
		return result;
	}

	/**
	 * The 30 or 10 fallback applies only with no theme active. An active theme that omits
	 * touch_panel_corner returns its field default of 0.
	 */
	public int getTouchPanelCorner() {
		int result = darkTheme ? 30 : 10;
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			result = theme.touchPanelCorner;
		}
		return result;
	}

	public int getTouchPanelHaveTitleDiv() {
		int result = 1;
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			result = theme.touchPanelHaveTitleDiv;
		}
		return result;
	}

	/**
	 * With a theme active, its value wins, including the field default of 0. So darkTheme's 1 is
	 * used only when no theme is active.
	 */
	public int getTouchPanelHaveItemDiv() {
		int result = darkTheme ? 1 : 0;
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			result = theme.touchPanelHaveItemDiv;
		}
		return result;
	}

	public String getTouchPanelDivColor() {
		String result = darkTheme ? "#e2e3e3" : "#bbbbbb";
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			if (theme.touchPanelDivColor != null) {
				result = theme.touchPanelDivColor;
			}
		}
		return result;
	}

	public String getTouchPanelWeatherColor() {
		String result = darkTheme ? "#95b0de" : "#1f98ff";
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			if (theme.touchPanelWeatherColor != null) {
				result = theme.touchPanelWeatherColor;
			}
		}
		return result;
	}

	public String getTouchPanelWeatherFontColor() {
		String result = "#ffffff";
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			if (theme.touchPanelWeatherFontColor != null) {
				result = theme.touchPanelWeatherFontColor;
			}
		}
		return result;
	}

	public String getClockHourHandColor() {
		String result = "#000000";
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			if (theme.clockHourHandColor != null) {
				result = theme.clockHourHandColor;
			}
		}
		return result;
	}

	public String getClockMinuteHandColor() {
		String result = "#000000";
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			if (theme.clockMinuteHandColor != null) {
				result = theme.clockMinuteHandColor;
			}
		}
		return result;
	}

	public String getClockSecondHandColor() {
		String result = "#ff0000";
		ThemeInfo theme = getTheme(getCurrentTheme());
		if (theme != null) {
			if (theme.clockSecondHandColor != null) {
				result = theme.clockSecondHandColor;
			}
		}
		return result;
	}

	/**
	 * Copies each bundled archive from the assets themes folder into the temp directory, then
	 * unzips it into the theme folder. This runs on a new thread. Without the storage permission
	 * it returns before starting the thread, so ready stays false.
	 */
	public void copyAssetThemes() {
		final Context context = LaucherApplication.getInstance();
		int status = PermissionChecker.checkSelfPermission(
				context,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		if (status != PackageManager.PERMISSION_GRANTED) {
			Log.e(TAG, "initInnerTheme  has no READ_EXTERNAL_STORAGE permission");
			return;
		}

		Thread thread = new Thread() {

			public void run() {
				String files[] = null;
				String themeName = null;
				String themeFilePath = null;
				AssetManager assets = context.getAssets();
				try {
					files = assets.list(AppConstants.themesDirName);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						themeName = files[i];
						// The asset file name serves both as the temp file name and as the theme
						// id. For example, an asset named blue.zip unpacks into a theme directory
						// named blue.zip.
						themeFilePath = StoragePaths.getTempDirPath()
								+ File.separator + themeName;
						File themeFile = new File(themeFilePath);
						String filePath = StoragePaths.getThemeDirPath();
						File themeDir = new File(filePath + File.separator
								+ themeName);
						// A theme directory that already exists and has at least one entry is
						// assumed to be unpacked, so its archive is neither copied nor extracted
						// again.
						if (themeDir.exists()) {
							File[] tmpFiles = themeDir.listFiles();
							if (tmpFiles.length > 0) {
								Log.e(TAG, "initInnerTheme  theme " + themeName + " exists");
								continue;
							}
						}
						java.io.OutputStream fdist = null;
						try {
							fdist = new java.io.FileOutputStream(themeFilePath);
							java.io.InputStream fsrc = assets
									.open(AppConstants.themesDirName
											+ File.separator + themeName);
							byte[] buf = new byte[1024];
							// Copies in 1 KB chunks until read returns a count that is not
							// positive, which covers the -1 end-of-stream result.
							int c = fsrc.read(buf);
							while (c > 0) {
								fdist.write(buf, 0, c);
								c = fsrc.read(buf);
							}
							fdist.flush();
							fsrc.close();
							fdist.close();
						} catch (IOException e) {
							Log.e(TAG, "copy assets file failed msg=" + e.getMessage());
							e.printStackTrace();
						}
						// Extraction is attempted even after a failed copy. The ThemeInfo it
						// returns is discarded, so the themes map is not updated here.
						ThemeInfo.unzipThemeFile(themeFilePath, themeName);
					}
					// Reached only when the asset list could be read. It is set after every
					// archive has been processed, whether or not each copy or extraction
					// succeeded.
					ready = true;
				}
			}
		};
		thread.start();
	}

	/**
	 * Reports whether the background asset-copy thread has finished its loop. It does not mean
	 * themes has been loaded.
	 */
	public boolean isReady() {
		return ready;
	}

}
