/*
 * Unpacks theme archives and reads an unpacked theme directory into a ThemeInfo holding its name,
 * preview, wallpapers, screenshots and widget styling. unzipThemeFile extracts an archive into the
 * theme directory named by themeId, then hands that directory to readThemeFile. readThemeFile
 * scans the directory's top-level entries by exact file name: Info.xml feeds parseInfoFile, and
 * view.xml feeds parseViewFile. Both files are read as UTF-8 text and parsed as JSON, whatever
 * their extension. A directory whose info data has no name yields null, so a theme without a name
 * is not reported as a theme.
 */
package com.syrorel.alauncher.model;

import android.util.Log;

import com.prilerex.xlauncher.CharsetUtils;
import com.prilerex.xlauncher.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题信息
 */
public class ThemeInfo {
	private static String TAG = ThemeInfo.class.getSimpleName();
	// 主题标识文件
	public static String INFO_FILE_NAME = "Info.xml";// 主题信息
	public static String VIEW_FILE_NAME = "view.xml";// 界面布局
	public static String PIC_FILE_NAME = "pic.jpg";// 主题预览图
	public static String WALLPAPER1_FILE_NAME = "wallpaper1.jpg";// 主题壁纸1
	public static String WALLPAPER2_FILE_NAME = "wallpaper2.jpg";// 主题壁纸2
	public static String WALLPAPER3_FILE_NAME = "wallpaper3.jpg";// 主题壁纸3
	public static String ICONS_DIR_NAME = "icons";// 图标文件夹
	public static String SCREENSHOTS_DIR_NAME = "screenshots";// 截图文件夹

	public String themeId;
	public String themeName;
	public String themeDir;
	public String previewPath;
	public String wallpaper1Path;
	public String wallpaper2Path;
	public String wallpaper3Path;
	public ArrayList<String> iconFilesList = new ArrayList<String>();
	public ArrayList<String> screenshotList = new ArrayList<String>();
	public String themeSize;
	public String version;
	public String description;

	public int calendarWeekDaySize;// 日历中星期的字体大小
	public int calendarDateSize;// 日历中日期的字体大小
	public int calendarGapH;// 日历中横方向上的间距大小
	public String calendarWeekDayColor;// 日历中星期的字体颜色
	public String calendarDateColor;// 日历中日期的字体颜色

	public String touchPanelColor;// 滑动拉起面板颜色
	public String touchPanelFontColor;
	public int touchPanelTitle = 1;// 滑动拉起面板标题显示 1代表显示，0代表不显示，默认为1
	public int touchPanelCorner = 0;// 滑动拉起面板圆角半径，单位：像素，默认不设置为直角
	public int touchPanelHaveTitleDiv = 1;// 滑动拉起面板标题分隔线 1代表显示，0代表不显示，默认为1
	public int touchPanelHaveItemDiv = 0;// 滑动拉起面板表项是否有分割线 1代表显示，0代表不显示，默认为0
	public String touchPanelDivColor;// 滑动拉起面板分割线颜色
	public String touchPanelWeatherColor;// 滑动拉起面板天气球背景颜色
	public String touchPanelWeatherFontColor;// 滑动拉起面板天气球字体颜色

	public int clockHourHandWidth;// 表时针宽度
	public int clockMinuteHandWidth;// 表分针宽度
	public int clockSecondHandWidth;// 表秒针宽度
	public String clockHourHandColor;// 表时针颜色
	public String clockMinuteHandColor;// 表分针颜色
	public String clockSecondHandColor;// 表秒针颜色

	/**
	 * Size in bytes of the chunk used to copy each zip entry to disk.
	 */
	private static int BUFFER_SIZE = 1024;

	/**
	 * Extracts every entry of the archive under extPlace, creating that directory first and each
	 * file's folders as it goes. File entries that would resolve outside it are skipped. It always returns 0, and any failure
	 * reaches the caller as an IOException.
	 */
	private static int extractZip(File archive, String extPlace)
			throws IOException {
		createDirIfMissing(extPlace);
		ZipFile zipFile = new ZipFile(archive);
		Enumeration<? extends ZipEntry> e = zipFile.entries();
		byte[] buf = new byte[BUFFER_SIZE];
		// 解压目标目录，用于拒绝解压到目录之外的条目
		String extCanonicalPath = new File(extPlace).getCanonicalPath()
				+ File.separator;
		ZipEntry zipEntry = null;
		while (e.hasMoreElements()) {
			zipEntry = e.nextElement();
			// Directory entries are created with mkdir, which makes only the last level. File
			// entries do not depend on them, because each file creates its own parent folders
			// below.
			if (zipEntry.isDirectory()) {
				String name = zipEntry.getName();
				File f = new File(extPlace + File.separator + name);
				f.mkdir();
			} else {
				String fileName = extPlace + File.separator
						+ zipEntry.getName();
				File file = new File(fileName);
				// The separator appended to extCanonicalPath makes this a directory-boundary test.
				// For example, with extPlace /t/a, the entry "../a2/x.png" resolves to
				// /t/a2/x.png. That path does not start with "/t/a/", so the entry is skipped,
				// even though it does start with "/t/a".
				if (!file.getCanonicalPath().startsWith(extCanonicalPath)) {
					continue;
				}
				// mkdirs creates any missing folders for nested entries such as
				// icons/app_mail.png, even when the archive has no separate directory entry for
				// icons.
				file.getParentFile().mkdirs();
				OutputStream os = new BufferedOutputStream(
						new FileOutputStream(file));
				InputStream is = new BufferedInputStream(
						zipFile.getInputStream(zipEntry));
				int readLen = 0;
				while ((readLen = is.read(buf, 0, BUFFER_SIZE)) != -1) {
					os.write(buf, 0, readLen);
				}
				is.close();
				os.close();
			}
		}
		zipFile.close();
		return 0;
	}

	/**
	 * Extracts the archive at path into the theme directory for themeId, then parses that
	 * directory. It returns null if extraction throws, or if the extracted theme has no name.
	 * Files extracted before a failure are left in place.
	 */
	public static ThemeInfo unzipThemeFile(String path, String themeId) {

		Log.e(TAG, "unzipThemeFile path=" + path);
		String themeDirPath = StoragePaths.getThemeDirPath() + File.separator
				+ themeId;
		boolean result = true;
		try {
			// ZipException is a subclass of IOException, so both catch blocks below end the same
			// way: result is false and the method returns null.
			extractZip(new File(path), themeDirPath);
		} catch (ZipException e) {
			result = false;
			e.printStackTrace();
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		}
		if (!result) {
			return null;
		}
		// The source archive is only marked for deletion when the VM exits, so it stays on disk
		// while the app keeps running.
		new File(path).deleteOnExit();

		return readThemeFile(themeDirPath, themeId);
	}

	/**
	 * Reads the whole file into a buffer sized from available(), then decodes it as UTF-8. Any
	 * exception is printed, and the method returns whatever jsonStr held at that point. If opening
	 * or reading fails, that is the initial empty string, which both parse methods treat as
	 * "nothing to read".
	 */
	private static String readFileText(String filePath) {
		String jsonStr = "";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			jsonStr = CharsetUtils.decode(buffer, "UTF-8");
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * Copies name, size, version and description from the JSON object into themeInfo. Keys that
	 * are absent leave their fields unchanged. A JSONException stops parsing, but fields assigned
	 * before it keep their values.
	 */
	private static void parseInfoFile(String filePath, ThemeInfo themeInfo) {
		String jsonStr = readFileText(filePath);
		if (jsonStr == null || jsonStr.length() == 0) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject != null) {
				if (jsonObject.has("name")) {
					themeInfo.themeName = jsonObject.getString("name");
				}
				if (jsonObject.has("size")) {
					themeInfo.themeSize = jsonObject.getString("size");
				}
				if (jsonObject.has("version")) {
					themeInfo.version = jsonObject.getString("version");
				}
				if (jsonObject.has("description")) {
					themeInfo.description = jsonObject
							.getString("description");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a ThemeInfo from the top-level entries of filePath, matching each entry by exact,
	 * case-sensitive name. Entries with other names are ignored. themeName can only be set by a
	 * "name" key in Info.xml. So a directory whose Info.xml is missing or has no name returns
	 * null, even if it has wallpapers or icons.
	 */
	public static ThemeInfo readThemeFile(String filePath, String themeId) {
		Log.e(TAG, "readThemeFile filePath=" + filePath + ", themeId="
				+ themeId);
		ThemeInfo themeInfo = new ThemeInfo();
		themeInfo.themeId = new String(themeId);
		themeInfo.themeDir = filePath;
		File themeDir = new File(filePath);
		// Only the top level is scanned here. Nested content is reached only through the
		// screenshots folder below, or later by the path built in ThemeManager.getIcon.
		File[] files = themeDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.getName().equals(INFO_FILE_NAME)) {
				parseInfoFile(file.getAbsolutePath(), themeInfo);
			} else if (file.getName().equals(PIC_FILE_NAME)) {
				themeInfo.previewPath = file.getAbsolutePath();
			} else if (file.getName().equals(WALLPAPER1_FILE_NAME)) {
				themeInfo.wallpaper1Path = file.getAbsolutePath();
			} else if (file.getName().equals(WALLPAPER2_FILE_NAME)) {
				themeInfo.wallpaper2Path = file.getAbsolutePath();
			} else if (file.getName().equals(WALLPAPER3_FILE_NAME)) {
				themeInfo.wallpaper3Path = file.getAbsolutePath();
			} else if (file.getName().equals(ICONS_DIR_NAME)) {
				// 图标文件夹不在此处解析
			} else if (file.getName().equals(VIEW_FILE_NAME)) {
				parseViewFile(file.getAbsolutePath(), themeInfo);
			} else if (file.getName().equals(SCREENSHOTS_DIR_NAME)) {
				if (file.isDirectory()) {
					// The list is replaced rather than appended to, so it holds exactly the files
					// of this screenshots folder. Their order is whatever listFiles returns, which
					// is not sorted.
					themeInfo.screenshotList = new ArrayList<String>();
					File[] screenshotFiles = file.listFiles();
					for (int j = 0; j < screenshotFiles.length; j++) {
						String screenshotpath = screenshotFiles[j]
								.getAbsolutePath();
						themeInfo.screenshotList.add(screenshotpath);
					}
				}
			}
		}

		// themeName is the sole validity check. Missing wallpapers, preview or view data still
		// give a non-null ThemeInfo.
		if (themeInfo.themeName == null) {
			return null;
		}

		return themeInfo;
	}

	/**
	 * Creates the folder and any missing parents. An existing path is left alone, even if it is a
	 * plain file.
	 */
	private static void createDirIfMissing(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Reads widget styling from view.xml. Size and width keys go through getInt, and color keys
	 * are kept as the raw strings. Absent keys keep the field defaults: 0 or null for most fields,
	 * and the declared defaults for the touch-panel flags and corner. A JSONException ends
	 * parsing, and fields already set keep their values.
	 */
	private static void parseViewFile(String filePath, ThemeInfo themeInfo) {
		String jsonStr = readFileText(filePath);
		if (jsonStr == null || jsonStr.length() == 0) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject != null) {
				if (jsonObject.has("calendarWeekDaySize")) {
					themeInfo.calendarWeekDaySize = jsonObject
							.getInt("calendarWeekDaySize");
				}
				if (jsonObject.has("calendarDateSize")) {
					themeInfo.calendarDateSize = jsonObject
							.getInt("calendarDateSize");
				}
				if (jsonObject.has("calendarGapH")) {
					themeInfo.calendarGapH = jsonObject.getInt("calendarGapH");
				}
				if (jsonObject.has("calendarWeekDayColor")) {
					themeInfo.calendarWeekDayColor = jsonObject
							.getString("calendarWeekDayColor");
				}
				if (jsonObject.has("calendarDateColor")) {
					themeInfo.calendarDateColor = jsonObject
							.getString("calendarDateColor");
				}
				if (jsonObject.has("touch_panel_color")) {
					themeInfo.touchPanelColor = jsonObject
							.getString("touch_panel_color");
				}
				if (jsonObject.has("touch_panel_font_color")) {
					themeInfo.touchPanelFontColor = jsonObject
							.getString("touch_panel_font_color");
				}
				// The touch-panel keys use snake_case while the calendar and clock keys use
				// camelCase, so view.xml must match each spelling exactly.
				if (jsonObject.has("touch_panel_corner")) {
					themeInfo.touchPanelCorner = jsonObject
							.getInt("touch_panel_corner");
				}
				if (jsonObject.has("touch_panel_title")) {
					themeInfo.touchPanelTitle = jsonObject
							.getInt("touch_panel_title");
				}
				if (jsonObject.has("touch_panel_have_title_div")) {
					themeInfo.touchPanelHaveTitleDiv = jsonObject
							.getInt("touch_panel_have_title_div");
				}
				if (jsonObject.has("touch_panel_have_item_div")) {
					themeInfo.touchPanelHaveItemDiv = jsonObject
							.getInt("touch_panel_have_item_div");
				}
				if (jsonObject.has("touch_panel_div_color")) {
					themeInfo.touchPanelDivColor = jsonObject
							.getString("touch_panel_div_color");
				}
				if (jsonObject.has("touch_panel_weather_color")) {
					themeInfo.touchPanelWeatherColor = jsonObject
							.getString("touch_panel_weather_color");
				}
				if (jsonObject.has("touch_panel_weather_font_color")) {
					themeInfo.touchPanelWeatherFontColor = jsonObject
							.getString("touch_panel_weather_font_color");
				}

				if (jsonObject.has("clockHourHandWidth")) {
					themeInfo.clockHourHandWidth = jsonObject
							.getInt("clockHourHandWidth");
				}
				if (jsonObject.has("clockMinuteHandWidth")) {
					themeInfo.clockMinuteHandWidth = jsonObject
							.getInt("clockMinuteHandWidth");
				}
				if (jsonObject.has("clockSecondHandWidth")) {
					themeInfo.clockSecondHandWidth = jsonObject
							.getInt("clockSecondHandWidth");
				}
				if (jsonObject.has("clockHourHandColor")) {
					themeInfo.clockHourHandColor = jsonObject
							.getString("clockHourHandColor");
				}
				if (jsonObject.has("clockMinuteHandColor")) {
					themeInfo.clockMinuteHandColor = jsonObject
							.getString("clockMinuteHandColor");
				}
				if (jsonObject.has("clockSecondHandColor")) {
					themeInfo.clockSecondHandColor = jsonObject
							.getString("clockSecondHandColor");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
