/*
 * Builds the launcher's item list. It queries installed launcher activities, merges each with its
 * stored placement, and pins well-known activities to fixed home-page or dock slots. On a run with
 * no stored apps it groups the remaining new apps into category folders. loadLauncherItems drives
 * the fixed sequence (stored folders, stored apps, activity query, app list, per-app placement and
 * icon refresh, folders) and returns folders ahead of the apps outside folders. Page -1 means
 * unplaced and -2 means the dock. Icons are either themed resources looked up by activity class or
 * activity icons composited onto a mask and rounded.
 */
package com.syrorel.alauncher.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.prilerex.xlauncher.DrawableLoader;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.BitmapScaler;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.app.LaucherApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for scanning, assigning default placement, and loading icons.
 */
public class AppLoader {
    private final String tag = "AppLoader";

    /**
     * Also gates AppCategory.init in loadLauncherItems, the category branch of placeApp and the
     * mode of buildFolders. Nothing in this class sets it back to true, so grouping into category
     * folders only happens until the database holds apps.
     */
    private boolean useFolders = true; // whether to group apps into folders, set to false after stored apps loaded
    /**
     * Cleared and refilled by each loadLauncherItems with the same apps that form the non-folder
     * part of the returned list.
     */
    private ArrayList<AppInfo> placedApps = new ArrayList<AppInfo>(); // all apps placed outside of folders
    /**
     * Rebuilt by buildAppList on each load: one entry per launcher activity except this launcher's
     * own, then the special items from getSpecialApps. addApp and removePackageApps change it
     * between loads.
     */
    private ArrayList<AppInfo> allApps = new ArrayList<AppInfo>(); // all apps even hidden apps
    private ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>(); // all folders placed
    /**
     * Keyed as package_activity, the same key placeApp builds; a duplicate key in the database
     * keeps the later record.
     */
    private HashMap<String,AppInfo> storedAppMap = new HashMap<String, AppInfo>(); // stored apps in key value pairs
    /**
     * Keyed by folder id. placeApp appends apps to these folders' item lists, and in stored mode
     * buildFolders keeps only folders that received at least one app.
     */
    private HashMap<Long,FolderInfo> storedFolderMap = new HashMap<Long, FolderInfo>(); // stored folders in key value pairs
    /**
     * Filled by queryLaunchers with package_class keys. The icon paths look up an app's
     * ResolveInfo here, and a missing key yields null.
     */
    private HashMap<String, ResolveInfo> resolveInfoMap = new HashMap<String, ResolveInfo>();
    /**
     * Launcher activities per package from the last full query. getActivityIcon uses the
     * application icon when the count is absent or 1, and the activity's own icon otherwise.
     */
    private HashMap<String, Integer> packageAppCounts = new HashMap<String, Integer>();
    /**
     * Null until loadLauncherItems fills it; hasUserIcon treats null as an empty list.
     */
    private ArrayList<String> userIconKeys; // component keys whose icons are loaded from their own component

    // special activities used when there are no dialer or messaging defined.
    private String[] defaultDialerActivities = {
            "com.android.dialer.DialtactsActivity",
            "com.android.contacts.activities.DialtactsActivity",
            "com.android.contacts.activities.TwelveKeyDialer",
            "com.google.android.dialer.extensions.GoogleDialtactsActivity"
    };

    /**
     * Fallback returned by findMessagingActivities when the intent query finds nothing; the next
     * two default arrays play the same role for their finders.
     */
    private String[] defaultMessagingActivities = {
            "com.android.mms.ui.ConversationList",
            "com.android.mms.ui.ConversationComposer",
            "com.android.mms.ui.BootActivity",
            "com.google.android.apps.messaging.ui.ConversationListActivity"
    };

    private String[] defaultSettingsActivities = {
            "com.android.settings.Settings"
    };

    private String[] defaultBrowserActivities = {
            "com.android.browser.BrowserActivity",
    };

    /**
     * Resolved lazily by assignDefaultSlot the first time a placement reaches their branch, then
     * cached on this instance for every later load.
     */
    private String[] dialerActivities, messagingActivities, settingsActivities, browserActivities;
    /**
     * appCount counts the real launcher activities added by buildAppList, excluding the special
     * items; folderCount counts the folders added by buildFolders.
     */
    private int appCount, folderCount;

    /**
     * Reads iconWidth and iconHeight, which stay zero until loadLauncherItems sets them, and
     * Bitmap.createBitmap rejects a zero size. Call this only after a load whenever the resource's
     * size may differ. The resource must decode to a BitmapDrawable because of the cast.
     */
    public static Bitmap loadScaledIcon(int resId)
    {
        Bitmap res = ((BitmapDrawable)DrawableLoader.getDrawable(LaucherApplication.getInstance().getResources(), resId , null)).getBitmap();
        // A resource already at the target size is returned as decoded, without a copy.
        if (res.getWidth()!=iconWidth || res.getHeight()!=iconHeight)
        {
            Bitmap image = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
            Canvas imageCanvas = new Canvas(image);
            imageCanvas.setDrawFilter(new android.graphics.PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//添加抗锯齿、位图滤波器
            Rect src = new Rect(0, 0, res.getWidth(), res.getHeight());
            // The whole source is stretched over the whole target, so aspect ratio is not kept: a
            // 96x96 bitmap drawn into a 120x100 target is widened more than it is heightened.
            Rect dst = new Rect(0, 0, iconWidth, iconHeight);
            imageCanvas.drawBitmap(res, src, dst, null);
            res = image;
        }
        return res;
    }

    /**
     * Target icon size, reset from ScreenLayoutConfig at the start of every loadLauncherItems and
     * read by all icon building in this class.
     */
    private static int iconWidth, iconHeight;

    /**
     * Maps an activity class name, without its package, to a themed drawable resource.
     * registerDefaultIcons seeds it and matchActivityList adds every matched activity. Nothing
     * here removes entries, so a class matched once keeps its themed icon for the life of the
     * process.
     */
    private static HashMap<String, Integer> resIdByClass = new HashMap<String, Integer>();
    /**
     * Maps a category name to the new apps placePp grouped into it. Cleared at the start of each
     * load; buildFolders hands each list object itself to a folder as its items.
     */
    private static HashMap<String, ArrayList<AppInfo>> appsByCategory = new HashMap<String, ArrayList<AppInfo>>();

    /**
     * An entry here makes loadAppIcon, getAppIcon and loadPackageApps use the themed resource
     * instead of a generated icon. It also makes refreshAppIcon reload that app's icon on every
     * load.
     */
    public static void registerDefaultIcons()
    {
        resIdByClass.put("com.android.calendar.AllInOneActivity", R.drawable.app_calendar);

        resIdByClass.put("com.google.android.calendar.AllInOneActivity", R.drawable.app_calendar);

        resIdByClass.put("com.android.gallery3d.app.GalleryActivity", R.drawable.app_gallery);
        resIdByClass.put("com.android.gallery3d.app.Gallery", R.drawable.app_gallery);
        resIdByClass.put("com.google.android.gallery3d.app.GalleryActivity", R.drawable.app_gallery);

        resIdByClass.put("com.android.camera.CameraActivity", R.drawable.app_camera);
        resIdByClass.put("com.android.camera.CameraLauncher", R.drawable.app_camera);

        resIdByClass.put("com.android.contacts.activities.PeopleActivity", R.drawable.app_contacts);

        resIdByClass.put("com.android.calculator2.Calculator", R.drawable.app_calculator);
        resIdByClass.put("com.android.calculator.Calculator", R.drawable.app_calculator);

        resIdByClass.put("com.android.email.activity.Welcome", R.drawable.app_mail);
        resIdByClass.put("com.google.android.email.activity.Welcome", R.drawable.app_mail);

        resIdByClass.put("com.android.music.MusicBrowserActivity", R.drawable.app_music);
        resIdByClass.put("com.google.android.music.MusicBrowserActivity", R.drawable.app_music);

        resIdByClass.put("com.android.music.activitymanagement.TopLevelActivity", R.drawable.app_music);
        resIdByClass.put("com.google.android.gm.ConversationListActivityGmail", R.drawable.app_gmail);
        resIdByClass.put("com.facebook.katana.LoginActivity", R.drawable.app_facebook);
        resIdByClass.put("com.google.android.apps.chrome.Main", R.drawable.app_chrome);
        resIdByClass.put("com.android.vending.AssetBrowserActivity", R.drawable.app_store);
        resIdByClass.put("com.google.android.gms.games.ui.destination.main.MainActivity", R.drawable.app_gamecenter);
        resIdByClass.put("com.google.android.youtube.app.honeycomb.Shell$HomeActivity", R.drawable.app_youtube);
        resIdByClass.put("com.google.android.apps.plus.phone.HomeActivity", R.drawable.app_googleplus);
        resIdByClass.put("com.google.android.googlequicksearchbox.SearchActivity", R.drawable.app_google);
        resIdByClass.put("com.google.android.gms.app.settings.GoogleSettingsActivity", R.drawable.app_gsettings);
        resIdByClass.put("com.android.music.VideoBrowserActivity", R.drawable.app_videos);
        resIdByClass.put("com.google.android.talk.SigningInActivity", R.drawable.app_com_google_android_talk);
        resIdByClass.put("com.google.android.maps.MapsActivity", R.drawable.app_map);

    }
    
    private static AppLoader instance;

	/**
	 * Assigned by queryLaunchers and loadPackageApps. The find*Activities methods and
	 * getActivityIcon use it, so they depend on one of those having run first.
	 */
	PackageManager packageManager;

    /**
     * Exact activity class names matched by assignDefaultSlot; each list in this group maps to one
     * fixed home-page or dock slot there.
     */
    private String[] calculatorActivities = {
        "com.android.calculator.Calculator",
        "com.android.calculator2.Calculator",
        "com.sec.android.app.popupcalculator.Calculator"
};


	private String[] calendarActivities = {
		"com.android.calendar.AllInOneActivity",
		"com.google.android.calendar.AllInOneActivity"		
};
	private String[] clockActivities = {
            "com.android.deskclock.DeskClock",
            "com.google.android.deskclock.DeskClock",
            "com.android.deskclock.DeskClockTabActivity",
            "com.android.deskclock.AlarmsMainActivity",
            "com.sec.android.app.clockpackage.ClockPackage"
    };
	
	private String[] contactsActivities = {			
		"com.android.contacts.activities.PeopleActivity"
	};

    private String[] gmailActivities = {
            "com.google.android.gm.ConversationListActivityGmail"
    };

	private String[] mapsActivities = {
			"com.google.android.maps.MapsActivity"
	};
	private String[] musicActivities = {
            "com.android.music.MusicBrowserActivity",
            "com.google.android.music.MusicBrowserActivity",
            "com.android.music.activitymanagement.TopLevelActivity",
            "com.android.mediacenter.PageActivity",
            "com.sec.android.app.music.MusicActionTabActivity"
    };
	private String[] emailActivities = {
		"com.android.email.activity.Welcome",
		"com.google.android.email.activity.Welcome"	
};

    /**
     * Dock slot 3, the last entry in assignDefaultSlot's chain.
     */
    private String[] cameraActivities = {
            "com.android.camera.CameraActivity",
            "com.android.camera.CameraLauncher",
            "com.android.camera.Camera",
            "com.huawei.camera",
            "com.sec.android.app.camera.Camera",
            "com.motorola.camera.Camera"
    };
    private String[] galleryActivities = {
            "com.android.gallery3d.app.GalleryActivity",
            "com.android.gallery3d.app.Gallery",
            "com.google.android.gallery3d.app.GalleryActivity",
            "com.miui.gallery.app.Gallery", //小米
            "com.huawei.gallery.app.GalleryActivity", //华为
            "com.sec.android.gallery3d.app.Gallery", //samsung
            "com.google.android.apps.photos.home.HomeActivity"

    };

	private String[] vendingActivities = {
        "com.android.vending.AssetBrowserActivity"
    };

    private String[] youtubeActivities = {
        "com.google.android.youtube.app.honeycomb.Shell$HomeActivity"
    };

    private String[] downloadsActivities = {
        "com.android.providers.downloads.ui.DownloadList"
    };

	
    public AppLoader()
    {
    }
    
    /**
     * resIdByClass is seeded only when this call creates the instance; the public constructor does
     * not seed it.
     */
    public static AppLoader getInstance()
    {
    	if (instance==null)
    	{
    		instance = new AppLoader();
    		registerDefaultIcons();
    	}
    	return instance;
    }

    /**
     * In debug mode every cached icon is discarded, so icons outside folders are regenerated on
     * each load.
     */
    private void refreshAppIcon(Context context,AppInfo appInfo)
    {
        if (LaucherApplication.getInstance().getDebugMode() && appInfo.icon!=null)
        {
            appInfo.icon = null;
        }

        // Apps with a themed resource reload even when an icon was copied from storage, so the
        // themed image replaces the stored one. For stored folder members loadAppIcon does
        // nothing, so their icon stays whatever placeApp copied.
        if ((appInfo.icon==null) || resIdByClass.get(appInfo.activityName)!=null)
            loadAppIcon(appInfo);
    }

    /**
     * Matches by the item's type instead of its activity name; this is how the special items from
     * getSpecialApps get slots. A stored placement is kept only when both page and position are
     * set. A -1 in either overwrites both: page 0 with position -1 becomes page 0, position 13 for
     * the boost item.
     */
    private boolean placeIfTypeMatches(int type,int page,int index,AppInfo appInfo)
    {
        boolean found = false;
        if (appInfo.type==type)
        {
            found = true;
            if (appInfo.page==-1 || appInfo.position==-1) // not in database 
            {
                appInfo.page = page;
                appInfo.position = index;
            }
        }
        return found;
    }

    /**
     * Returns true exactly when the folder has items; placement is checked separately. A page slot
     * beyond the grid, or a dock slot beyond the dock width, is reset to -1/-1. The folder is then
     * unplaced but still valid.
     */
    private boolean isFolderValid(Context context,FolderInfo folder)
    {
        boolean found = false;

        if (folder.page>=0)
        {
            // For example, 4 rows by 5 columns gives 20 cells, so positions 0 to 19 fit and 20 is
            // reset.
            int pageCount = ScreenLayoutConfig.getPageRowCount() * ScreenLayoutConfig.getPageColumnCount();
            if (folder.position>=pageCount)
            {
                folder.page = -1;
                folder.position = -1;
            }
        }
        else if (folder.page==-2) // in the dock
        {
            int count = ScreenLayoutConfig.getDockColumnCount();
            if (folder.position>=count)
            {
                folder.page = -1;
                folder.position = -1;
            }
        }
        if (folder.items.size()!=0)
            found = true;

        return found;
    }

    /**
     * Scans for the first exact class-name match. On a hit it fills page and position only when
     * the app is unplaced. It also records resId for that class in resIdByClass, so from then on
     * the icon code uses the themed resource.
     */
    private boolean matchActivityList(String[] targetActivities,int resId,int page,int index,AppInfo appInfo)
    {
        boolean found = false;

        for (int i=0;i<targetActivities.length;i++)
        {
            if (targetActivities[i].equals(appInfo.activityName))
            {
                found = true;
                if (appInfo.page==-1 || appInfo.position==-1) // not in database 
                {
                    appInfo.page = page;
                    appInfo.position = index;
                }
                resIdByClass.put(appInfo.activityName, resId);

                // These compare array references, not contents. dialerActivities is the same
                // object as defaultDialerActivities only when findDialerActivities fell back to
                // it. assignDefaultSlot also sets TYPE_DIALER itself after a dialer match, so the
                // type ends up set either way.
                if (this.defaultDialerActivities==targetActivities)
                    appInfo.type = AppInfo.TYPE_DIALER;
                else if (calendarActivities==targetActivities)
                    appInfo.type = AppInfo.TYPE_CALENDAR;
                else if (clockActivities==targetActivities)
                    appInfo.type = AppInfo.TYPE_CLOCK;

                break;
            }
        }
        return found;
    }

    /**
     * Fills the mask's opaque area with color from the middle of the icon, producing a backdrop.
     * The original first passes through BitmapScaler.scale with arguments 5 and 5. The mask is
     * drawn into and returned, so it must be a mutable bitmap, as Canvas requires.
     */
    private Bitmap drawIconMask(Bitmap original,Bitmap mask)
    {
        Bitmap icon = BitmapScaler.scale(original, 5, 5);

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        // SRC_IN keeps the mask's alpha and takes color from the icon, so transparent mask pixels
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // fill the mask with the central part of the processed icon
        Rect src = new Rect((int)(icon.getWidth()*0.2), (int)(icon.getHeight()*0.2),
                (int)(icon.getWidth()*0.8), (int)(icon.getHeight()*0.8));
        // With a 100x100 processed icon the source is (20,20)-(80,80), the middle 60%, stretched
        // over the full mask.
        Rect dst = new Rect(0,0,mask.getWidth(),mask.getHeight());
        canvas.drawBitmap(icon, src, dst, paint); //porterduff mode
        return mask;
    }

    /**
     * Works in one of two modes. While useFolders is on, every category list from placeApp becomes
     * a new unplaced folder (page and position -1) that shares the list object as its items.
     * Otherwise the folders come from the database, keeping only those that placeApp gave at least
     * one app. HashMap iteration means folder order is not fixed.
     */
    private void buildFolders(Context context)
	{
		folderCount = 0;
		folders.clear();
		
		if (useFolders)
		{					
			for (Map.Entry<String, ArrayList<AppInfo>> entry : appsByCategory.entrySet()) 
			{
				String categoryName = entry.getKey();
				
				ArrayList<AppInfo> appList = entry.getValue();
				
				FolderInfo folderInfo = new FolderInfo();
				folderInfo.id = System.currentTimeMillis() + FolderInfo.getIdOffset(context);
				folderInfo.title = categoryName;
				folderInfo.page = -1;
				folderInfo.originalPage = -1;
				folderInfo.position = -1;
				folderInfo.originalPosition = -1;
				folderInfo.items = appList;
				
				// assign folderId
				for (AppInfo appInfo : appList) 
				{
					// refreshAppIcon already ran for these apps while their folderId was still -1,
					// so they have icons; from here on loadAppIcon would skip them.
					appInfo.folderId = folderInfo.id;
				}				
				
				folders.add(folderInfo);				
				folderCount += 1;
			}
		}
		else
		{
			// read from database
			for (Map.Entry<Long, FolderInfo> entry  : storedFolderMap.entrySet()) 
			{
				FolderInfo folder = entry.getValue();
				// Stored folders whose apps are no longer installed, or are hidden, got no items
				// in placeApp and are dropped here.
				if (folder.items!=null && folder.items.size()>0)
				{		
					folders.add(folder);
					folderCount += 1;				
				}
			}
		}
	}
	
	/**
	 * Called for every folder, including ones isFolderValid rejected.
	 */
	private void loadFolderIcon(Context context,FolderInfo folder)
	{		
		if (LaucherApplication.getInstance().getDebugMode() && folder.icon!=null)
				folder.icon = null;		
		
		if (folder.icon==null) // create the icon if missing
			folder.icon = folder.createIcon(context);
	}
	
	/**
	 * Returns true only for apps that stay outside folders: pinned default slots, stored
	 * non-folder placements and apps left unplaced. Hidden apps, members of stored folders and
	 * apps grouped into a category folder return false and stay out of placedApps.
	 */
	private boolean placeApp(Context context,AppInfo appInfo)
	{
		boolean found = false;
		AppInfo match = null;
		int pageCount = 0, pageRows = 0,pageColumns=0;
		int dockCount = 0;
		boolean validApp = true;
		// Same package_activity key as storedAppMap and resolveInfoMap.
		String appKey = appInfo.packageName + "_" + appInfo.activityName;

		// Hidden status is looked up by activity name alone.
		if (HiddenAppStore.getInstance().isHidden(appInfo.activityName))
		{
			// hidden app: forget its stored placement
			match = storedAppMap.get(appKey);
			if (match!=null)
			{
				match.page = -1;
				match.position = -1;
				match.folderId = -1;
				match.originalPage = -1;
				match.originalPosition = -1;
				match.originalFolderId = -1;
				// Saving the cleared record means a later load that no longer sees the app as
				// hidden finds it unplaced.
				AppInfo.saveAppInfo(context, match);
			}
			HiddenAppStore.getInstance().add(appInfo);
		}
		else
		{
			match = storedAppMap.get(appKey);
			// A match can exist only when loadStoredApps found records, which also turned
			// useFolders off. So a stored app never reaches the category branch further down.
			if (match!=null) // had saved it before
			{
				// copy from stored
				appInfo.title = match.title;
				appInfo.page = match.page;
				appInfo.position = match.position;
				appInfo.originalPage = match.page;
				appInfo.originalPosition = match.position;
				appInfo.icon = match.icon;
				appInfo.folderId = match.folderId;
				appInfo.originalFolderId = match.originalFolderId;
				
				// Debug mode clears the original values, so the app reads as having no earlier
				// placement.
				if (LaucherApplication.getInstance().getDebugMode())
				{
					appInfo.originalPage = -1;
					appInfo.originalPosition = -1;
					appInfo.originalFolderId = -1;
				}
				
				// Both 0 and -1 count as not in a folder.
				if (appInfo.folderId<=0) // if not in a folder
				{
					if (appInfo.page>=0) // on page 
					{
						pageRows = ScreenLayoutConfig.getPageRowCount();
						pageColumns = ScreenLayoutConfig.getPageColumnCount();
						pageCount = pageRows * pageColumns;
						
						// A stored slot past the current grid, e.g. position 22 on a 4x5 grid of
						// 20 cells, becomes unplaced (-1/-1) rather than being dropped.
						if (appInfo.position>=pageCount)
						{
							appInfo.page = -1;
							appInfo.position = -1;
						}
					}
					else if (appInfo.page==-2) // in the dock
					{
						dockCount = ScreenLayoutConfig.getDockColumnCount();						
						
						// Same rule for the dock: with 4 dock columns, positions 0 to 3 survive.
						if (appInfo.position>=dockCount)
						{
							appInfo.page = -1;
							appInfo.position = -1;
						}
					}					
				}
				else
				{
					// storedFolderMap was loaded earlier in the same load, so this finds the
					// folder by its saved id.
					FolderInfo folder = storedFolderMap.get(appInfo.folderId);
					if (folder!=null)
					{
						//add to folder
						if (folder.items == null) //null array list
						{
							folder.items = new ArrayList<AppInfo>();
						}
						// Joining the item list is what keeps this stored folder in buildFolders'
						// output.
						folder.items.add(appInfo);				
						// assign default slots if it is special
						assignDefaultSlot(appInfo);
						// Returns false because the app lives inside the folder. assignDefaultSlot
						// above only sets the themed resource and type here, since the copied page
						// and position are kept unless -1.
						return found;
					}
					else // folder not exists
					{
						// The saved folder is gone, so the app is treated as new: it can still
						// take a default slot, or otherwise stays unplaced.
						validApp = false;
						appInfo.page = -1;
						appInfo.position = -1;
						appInfo.folderId = -1;
						appInfo.originalPage = -1;
						appInfo.originalPosition = -1;
						appInfo.originalFolderId = -1;
					}
				}
			}
			else
			{
				validApp = false;
			}		
			
			// assign default slots if it is special
			if (assignDefaultSlot(appInfo))
			{
				found = true;
			}
			else
			{
				// Runs only on a first run with no stored apps, and only for apps not restored
				// from the database.
				if (useFolders && !validApp) // don't do folder stuff if stored in db already
				{
					AppCategory category = AppCategory.getCategory(appInfo.packageName);
					if (category!=null)
					{		
						ArrayList<AppInfo> appList = appsByCategory.get(category.categoryName);			
						if (appList==null)
						{
							appList = new ArrayList<AppInfo>();
							appsByCategory.put(category.categoryName, appList);
						}
						
						// Gives the index within the folder's pages: with N apps per page, an app
						// arriving when the list already holds N gets page 1, position 0.
						int page = appList.size() / FolderInfo.APPS_PER_PAGE;
						int position = appList.size() % FolderInfo.APPS_PER_PAGE;

						appInfo.page = page;
						appInfo.position = position;				
						appList.add(appInfo);
						return found; // placed inside a category folder
					}
				}
				// Reached by stored non-folder apps, and by apps with no category or outside
				// folder mode; page may still be -1.
				found = true;
			}
		}

		return found;
	}
	
	/**
	 * Rebuilt on every load, and a repeated id keeps the later folder. An empty or null result is
	 * only logged, leaving the map empty.
	 */
	private void loadStoredFolders(Context context)
	{		
		storedFolderMap.clear();

		ArrayList<FolderInfo> folders = FolderInfo.loadFolderInfos(context); //read from database
		
		if (folders!=null && folders.size()>0)
		{
			for (FolderInfo f : folders) 
			{
				storedFolderMap.put(f.id,f);
			}
		}
		else
			Log.e(tag, "readStoredFolders  stored folders is empty");
	}		
	
	/**
	 * Folder members get no icon here. For a user icon key, a failed load sets the fallback but
	 * does not return, so the regular path below then replaces it.
	 */
	private void loadAppIcon(AppInfo appInfo)
	{
		if (appInfo.folderId<=0) // not a folder app
		{
			int resId = 0;
			String key = appInfo.packageName + "_" + appInfo.activityName;
			
	        // User icon keys take precedence; on success the method returns here.
	        if (hasUserIcon(key))
	        {
	            ResolveInfo ri = resolveInfoMap.get(key);	            
	            try 
	            {	                
	                appInfo.icon = generateIosIcon(LauncherItem.loadIcon(LaucherApplication.getInstance(), appInfo.packageName, appInfo.activityName),
	                		ThemeManager.getInstance().getIcon(R.drawable.app_icon_mask));
	                return;
	            } 
	            catch (Exception e) 
	            {
	                e.printStackTrace();
	                appInfo.icon = ((BitmapDrawable)DrawableLoader.getDrawable(LaucherApplication.getInstance().getResources(), R.drawable.app_icon_default, null)).getBitmap();
	            }
	        }

	        // A themed resource for the class, from the seed list or an earlier match, wins over a
	        // generated icon.
	        if (resIdByClass.get(appInfo.activityName)!=null)
	        	resId = resIdByClass.get(appInfo.activityName);
	        	
	        if (resId>0)
	        {
	            appInfo.icon = ThemeManager.getInstance().getIcon(resId);
	        }
	        else
	        {
		        // A key missing from resolveInfoMap gives null here. The resulting exception lands
		        // in the catch below, so the app gets the default icon.
		        ResolveInfo ri = resolveInfoMap.get(key);
		        try 
		        {
		            appInfo.icon = generateIosIcon(toBitmap(getActivityIcon(ri.activityInfo)), ThemeManager.getInstance().getIcon(R.drawable.app_icon_mask));
		        } 
		        catch (Exception e) 
		        {
                    e.printStackTrace();
                    appInfo.icon = ((BitmapDrawable)DrawableLoader.getDrawable(LaucherApplication.getInstance().getResources(), R.drawable.app_icon_default,null)).getBitmap();
		        }
	        }
		}
	}			
	
	/**
	 * Keyed as package_activity. Any record at all switches folder grouping off for this and every
	 * later load.
	 */
	private void loadStoredApps(Context context)
	{		
		storedAppMap.clear();
						
		ArrayList<AppInfo> apps = AppInfo.loadAppInfos(context);//read from database
		
		if (apps!=null && apps.size()>0)
		{
			for (AppInfo app : apps) 
			{ 
				storedAppMap.put(app.packageName + "_" + app.activityName, app);
			}
			
			useFolders = false; // if we found stored apps, don't use folders 	
		}	
		else 
		{
			Log.e(tag, "readStoredFolders  stored apps is empty");	
		}
	}	
	
	/**
	 * Tries the lists in a fixed order and stops at the first hit, so an activity in two lists
	 * takes the earlier slot. Home page 0 gets positions 0 to 14 and the dock (page -2) positions
	 * 0 to 3; a slot is filled only when the app is unplaced. Several installed activities from
	 * one list all get that list's slot.
	 */
	private boolean assignDefaultSlot(AppInfo appInfo)
	{
		boolean found = false;
		
		if (matchActivityList(calculatorActivities,R.drawable.app_calculator,0,0,appInfo))
		{			
			found = true;
		}
		else if (matchActivityList(contactsActivities,R.drawable.app_contacts,0,1,appInfo))//匹配电话本
		{			
			found = true;
		}
		else if (matchActivityList(calendarActivities,R.drawable.app_calendar,0,2,appInfo))
		{					
			appInfo.type = AppInfo.TYPE_CALENDAR;
			found = true;
		}
		else if (matchActivityList(galleryActivities,R.drawable.app_gallery,0,3,appInfo))
		{			
			found = true;
		}
		else if (matchActivityList(clockActivities,R.drawable.app_clock,0,4,appInfo))
		{			
			appInfo.type = AppInfo.TYPE_CLOCK;
			found = true;
		}
		else if (matchActivityList(emailActivities,R.drawable.app_mail,0,5,appInfo))
		{			
			found = true;
		}
		else if (matchActivityList(gmailActivities,R.drawable.app_gmail,0,6,appInfo))
		{			
			found = true;
		}
		else
		{
			// Resolved on first use, after queryLaunchers has set packageManager.
			if (settingsActivities==null)
				settingsActivities = this.findSettingsActivities();

			if (matchActivityList(settingsActivities,R.drawable.app_settings,0,7,appInfo))
			{			
				found = true;
			}
			else if (matchActivityList(vendingActivities,R.drawable.app_store,0,8,appInfo) )
			{
				found = true;
			}
			else if (matchActivityList(youtubeActivities,R.drawable.app_youtube,0,9,appInfo) )
			{
				found = true;
			}
			else if (matchActivityList(mapsActivities,R.drawable.app_map,0,10,appInfo) )
			{
				found = true;
			}
			else if (matchActivityList(musicActivities,R.drawable.app_music,0,11,appInfo) )
			{
				found = true;
			}
			else if (matchActivityList(downloadsActivities, R.drawable.app_download,0,12,appInfo))
			{
				found = true;
			}
			else if (placeIfTypeMatches(AppInfo.TYPE_BOOST,0,13,appInfo))
			{
				found = true;
			}
			else if (placeIfTypeMatches( AppInfo.TYPE_HOME_SETTING,0,14,appInfo))
			{
				found = true;
			}
			else
			{
				// dock items
				if (dialerActivities==null)
					dialerActivities = this.findDialerActivities();

				// Page -2 is the dock; the dialer takes its first slot.
				if (matchActivityList(dialerActivities,R.drawable.app_dialer,-2,0,appInfo))
				{
					appInfo.type = AppInfo.TYPE_DIALER;
					found = true;
				}
				else
				{
					if (messagingActivities==null)
						messagingActivities = this.findMessagingActivities();

					if (matchActivityList(messagingActivities,R.drawable.app_text,-2,1,appInfo))
					{
						appInfo.type = AppInfo.TYPE_MESSAGING;
						found = true;
					}
					else
					{
						if (browserActivities==null)
							browserActivities = this.findBrowserActivities();

						if (matchActivityList(browserActivities,R.drawable.app_browser,-2,2,appInfo))
						{			
							found = true;		
						}
						else if (matchActivityList(cameraActivities,R.drawable.app_camera,-2,3,appInfo))
						{
							found = true;
						}
					}
				}
			}
		}
			
		return found;
	}

	/**
	 * Linear scan by exact key; a null key list means no user icons.
	 */
	private boolean hasUserIcon(String appKey)
    {
        if (userIconKeys!=null)
        {
        	for(int i=0;i<userIconKeys.size();i++)
        	{
        		if (userIconKeys.get(i).equals(appKey))
        		{
        			return true;
        		}
        	}
        }
        return false;
    }

    /**
     * Queries all launcher activities and counts the launcher activities per package.
     */
    private void queryLaunchers(Context context) {
        // Both maps are rebuilt from scratch. The per-package counts decide in getActivityIcon
        // whether the application or the activity icon is used. Keys take the form package_class,
        // as in storedAppMap and userIconKeys.
        resolveInfoMap.clear();
        packageAppCounts.clear();

		// Set here for the find*Activities and getActivityIcon calls that follow in the same load.
		packageManager = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> rList = packageManager.queryIntentActivities(mainIntent, 0);

        for (int i=0; i<rList.size(); i++) 
        {        	
        	    ResolveInfo ri = rList.get(i);  	    
        	    // A package with two launcher activities ends with count 2, so getActivityIcon
        	    // gives each one its own activity icon.
        	    Integer count = packageAppCounts.get(ri.activityInfo.packageName);
        	    if (count==null)
        	    {
        	    	packageAppCounts.put(ri.activityInfo.packageName, 1);
        	    }
        	    else
        	    {
        	    	count++;
        	    	packageAppCounts.put(ri.activityInfo.packageName, count);
        	    }
        	    resolveInfoMap.put(ri.activityInfo.packageName + "_" + ri.activityInfo.name,ri);
        }
    }
    
    /**
     * Skips this launcher's own package and gives every entry unplaced defaults (-1) and no icon;
     * placeApp fills in placement and refreshAppIcon the icon. Entry order follows
     * resolveInfoMap's HashMap iteration.
     */
    private void buildAppList(Context context)		
    {
		appCount = 0;
		allApps.clear();
				
		for (Map.Entry<String, ResolveInfo> entry : resolveInfoMap.entrySet()) 
		{			
			ResolveInfo ri = entry.getValue();
			ApplicationInfo appInfo = ri.activityInfo.applicationInfo;

            if (context.getPackageName().equals(appInfo.packageName))
            {
                continue; //do not show self
            }

			AppInfo info = new AppInfo();
			info.title = ri.loadLabel(packageManager).toString();
    		info.packageName = appInfo.packageName;
    		info.activityName = ri.activityInfo.name;
    		// 1 when the FLAG_SYSTEM bit is set, else 0.
    		info.systemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? 1 : 0;    		    		
    		info.page = -1;
    		info.position = -1;
    		info.folderId = -1;
    		info.originalPage = -1;
    		info.originalPosition = -1;
    		info.originalFolderId = -1; 
    		info.icon = null;
    		
    		// read package file size
    		File file = new File(appInfo.sourceDir);
    		// File.length returns 0 for a missing file, so an unreadable path gives size 0.
    		if (file!=null)
    			info.size = file.length();
    		else
    			info.size = 0;
		
    		allApps.add(info);
            appCount += 1;
		}

		// add special apps
        ArrayList<AppInfo> specialApps= getSpecialApps(context);
        // Special items are appended after the real apps and are not counted in appCount.
        allApps.addAll(specialApps);
    }

    /**
     * Takes only the first matching activity's class name, giving a one-element array, and falls
     * back to defaultMessagingActivities when nothing matches. On API 14 and later the query also
     * requires the APP_MESSAGING category.
     */
    private String[] findMessagingActivities()
    {
        ArrayList<String> results = new ArrayList<String>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            mainIntent.addCategory("android.intent.category.APP_MESSAGING");
        List<ResolveInfo> rList = packageManager.queryIntentActivities(mainIntent, 0);
        if (rList!=null && rList.size()>0)
        {
            results.add(rList.get(0).activityInfo.name);
            String[] names = new String[results.size()];
            results.toArray(names);
            return names;
        }
        else
            return this.defaultMessagingActivities;
    }

    /**
     * Factory results that are null are left out, so the list holds zero to two items.
     */
    private ArrayList<AppInfo> getSpecialApps(Context context)
    {
        ArrayList<AppInfo> specialApps = new ArrayList<AppInfo>();
        AppInfo boostItem = AppInfo.createBoostItem();
        if (boostItem!=null)
        specialApps.add(boostItem);
        AppInfo homeItem = AppInfo.createHomeSettingItem();
        if (homeItem!=null)
        specialApps.add(homeItem);
        return specialApps;
    }


    /**
     * Queries ACTION_DIAL with the launcher category, then the TOUCH_DIALER action with no
     * category, and uses the first hit's class name. With no hit it returns the built-in defaults.
     */
    private String[] findDialerActivities()
    {
        ArrayList<String> results = new ArrayList<String>();
        Intent mainIntent = new Intent(Intent.ACTION_DIAL, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> rList = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_RESOLVED_FILTER);
        if (rList==null || rList.isEmpty())
        {
            mainIntent = new Intent("com.android.phone.action.TOUCH_DIALER", null);
            rList = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_RESOLVED_FILTER);
        }

        if (rList!=null && rList.size()>0)
        {
            results.add(rList.get(0).activityInfo.name);
            String[] names = new String[results.size()];
            results.toArray(names);
            return names;
        }
        else
            return this.defaultDialerActivities;
    }

    private String[] findSettingsActivities()
    {
        ArrayList<String> results = new ArrayList<String>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setAction replaces ACTION_MAIN, so the query is for the settings action with the
        // launcher category.
        mainIntent.setAction(Settings.ACTION_SETTINGS);
        List<ResolveInfo> rList = packageManager.queryIntentActivities(mainIntent, 0);
        if (rList!=null && rList.size()>0)
        {
            results.add(rList.get(0).activityInfo.name);
            String[] names = new String[results.size()];
            results.toArray(names);
            return names;
        }
        else
            return this.defaultSettingsActivities;
    }

    /**
     * Works like findMessagingActivities, adding the APP_BROWSER category on API 14 and later.
     */
    private String[] findBrowserActivities()
    {
        ArrayList<String> results = new ArrayList<String>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            mainIntent.addCategory("android.intent.category.APP_BROWSER");

        List<ResolveInfo> rList = packageManager.queryIntentActivities(mainIntent, 0);

        if (rList!=null && rList.size()>0)
        {
            results.add(rList.get(0).activityInfo.name);
            String[] names = new String[results.size()];
            results.toArray(names);
            return names;

        }
        else
            return this.defaultBrowserActivities;
    }


    /**
     * Composites in three passes. First the icon's middle goes through drawIconMask as a full-size
     * backdrop, then the icon itself is drawn on top. Last, the whole image is redrawn through a
     * shader as a rounded rectangle, so the corners become transparent. The icon must be at least
     * 5 pixels tall, because row 4 is sampled.
     */
    public Bitmap generateIosIcon(Bitmap icon,Bitmap mask)
    {
        float scale=1.0f;
        // Samples row 4 at a quarter and three quarters of the width; getPixel returns 0 only for
        // fully transparent black.
        int leftColor = icon.getPixel(icon.getWidth()/4,4);
        int rightColor = icon.getPixel(icon.getWidth()*3/4,4);
        Log.e(tag,"generateIosIcon value=" + leftColor);
        if (leftColor==0 || rightColor==0) scale=0.8f; // transparent top edge: shrink the icon
        Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new android.graphics.PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));//添加抗锯齿、位图滤波器
        // With iconWidth 100 and scale 0.8, x = (100-80)/2 = 10, so dst spans 10 to 90; at scale
        // 1, x is 0 and the icon fills the bitmap.
        int x = (iconWidth-(int)(iconWidth*scale)) / 2;
        int y = (iconHeight-(int)(scale*iconHeight)) / 2;
        Rect dst = new Rect(x, y, iconWidth-x, iconHeight-y);

        int width  = icon.getWidth();
        int height = icon.getHeight();
        Rect src = new Rect(0, 0,
                width, height);

        canvas.drawBitmap(drawIconMask(icon, mask),
                new Rect(0,
                    0,
                    mask.getWidth(),
                    mask.getHeight()
                ),
                new Rect(0,
                    0,
                    iconWidth,
                    iconHeight
                ),
                null);

        canvas.drawBitmap(icon, src, dst, null);

        // The composed bitmap becomes a clamped shader. Drawing a round rectangle with it onto a
        // fresh bitmap copies only the pixels inside the rounded shape.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);
        bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        int cornerRadius = ScreenLayoutConfig.getIconCornerRadius();
        canvas.drawRoundRect(new RectF(0,0,iconWidth,iconHeight), cornerRadius , cornerRadius , paint);

        return bitmap;
    }


    /**
     * Makes the same themed-or-generated choice as loadAppIcon, but returns the bitmap instead of
     * storing it and has no user-icon path.
     */
    public Bitmap getAppIcon(AppInfo appInfo) {

		int resId = 0;
		Bitmap image = null;


		if (resIdByClass.get(appInfo.activityName)!=null)
			resId = resIdByClass.get(appInfo.activityName);
		
        if (resId>0)
        {
        	// use icon underneath
        	image = ThemeManager.getInstance().getIcon(resId);
        }
        else
        {
	        String key = appInfo.packageName + "_" + appInfo.activityName;
	        ResolveInfo ri = resolveInfoMap.get(key);

	        try 
	        {
                image = generateIosIcon(toBitmap(getActivityIcon(ri.activityInfo)), ThemeManager.getInstance().getIcon(R.drawable.app_icon_mask));
            } catch (Exception e) {
                e.printStackTrace();
                image = ((BitmapDrawable)DrawableLoader.getDrawable(LaucherApplication.getInstance().getResources(), R.drawable.app_icon_default,null)).getBitmap();
            }
        }
        
        return image;
	}
    
    /**
     * Chooses by packageAppCounts. A package with one launcher activity, or an unknown count, uses
     * its application icon; otherwise the activity's icon resource is used. Each failure falls
     * back to getDefaultIcon.
     */
    public Drawable getActivityIcon(ActivityInfo activityInfo)
    {
    	Drawable result;    	
    	Integer count = packageAppCounts.get(activityInfo.packageName);
    	if (count==null || count==1)
    	{
    		//use package icon only
    		try 
    		{

    			result = packageManager.getApplicationInfo(activityInfo.packageName, 0).loadIcon(packageManager);
    		} 
    		catch (PackageManager.NameNotFoundException e) 
    		{
    			e.printStackTrace();
    			result = this.getDefaultIcon();
    		}
    	}
    	else //use component's icon
    	{
	    	Resources resources = null;
	        
	        try 
	        {
	          // A NameNotFoundException leaves resources null, which leads to the default icon
	          // below.
	          resources = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
	        } 
	        catch (PackageManager.NameNotFoundException e) 
	        {
	        }
	        
	    	if (resources != null)
	    	{
		        // getIconResource gives the activity's icon or, if it declares none, the
		        // application's; 0 means neither is set.
		        int iconRes = activityInfo.getIconResource();
		        
		        if (iconRes != 0) 
		        {
		        	result = this.getResourceIcon(resources, iconRes);
		        } 
		        else 
		        {
		        	result = this.getDefaultIcon();
		        }
	    	}
	    	else
	    	{
	    		result = this.getDefaultIcon();
	    	}
    	}
        return result;
    }
    

    /**
     * Adaptive and vector icons, which are not bitmaps, are drawn into one at their own size.
     */
    private static Bitmap toBitmap(Drawable drawable)
    {
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size, and
        // createBitmap rejects values below 1. Such drawables therefore become a 1x1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A missing resource or a null result gives the default icon instead of null.
     */
    public Drawable getResourceIcon(Resources resources, int resId) 
    {
        Drawable result = null;
        
        try 
        {
          result = DrawableLoader.getDrawable(resources, resId, null);
        } catch (Resources.NotFoundException e) {
        }
        
        if (result == null)
          result = this.getDefaultIcon();
        
        return result;
    }

    /**
     * Linear scan of allApps for the first entry with both names equal; null when there is none.
     */
    public AppInfo findApp(String packageName, String activityName) 
    {
        AppInfo appInfo = null;
        
        for (int i=0;i<allApps.size();i++)
        {
        	appInfo = allApps.get(i);
        	if (appInfo.packageName.equals(packageName) && appInfo.activityName.equals(activityName))
        	{
        		return appInfo;
        	}
        }
        
        return null;
    }
    

    /**
     * Synchronized so that two loads do not interleave over the shared lists and maps. Runs a
     * fixed sequence: icon size, stored folders then stored apps, activity query, app list,
     * per-app placement and icon refresh, then folders. Returns the valid folders first, then the
     * apps placed outside folders.
     */
    public synchronized ArrayList<Object> loadLauncherItems(Context context)
    {
        // Set first, because every icon built during this load reads these sizes.
        iconWidth = ScreenLayoutConfig.getWidgetWidth();
        iconHeight = ScreenLayoutConfig.getWidgetHeightSmall();

        ArrayList<Object> itemList = new ArrayList<Object>();

        placedApps.clear();

        appsByCategory.clear();
        
        // Loaded before placement so that loadAppIcon's user-icon check sees this load's keys.
        userIconKeys = LauncherItem.loadComponentKeys(context); //read from database
        
        // Tested before loadStoredApps can turn useFolders off, so the first load always
        // initializes categories.
        if (useFolders) // create category list of apps
			AppCategory.init(context); // read local categories database into memory
        
        // Stored folders must be loaded before placeApp, which looks up folder ids in
        // storedFolderMap.
        loadStoredFolders(context);
        
        loadStoredApps(context);
        
        queryLaunchers(context);//查询所有的Activity
        
        buildAppList(context)	;
        
        // This local list shadows the placedApps field; both receive the same apps below.
        ArrayList<AppInfo> placedApps = new ArrayList<AppInfo>();        
        
        // append place apps	
        for (int i=0;i<allApps.size();i++)
        {
        	AppInfo appInfo = allApps.get(i);

        	if (placeApp(context,appInfo)) //place app
        	{
        		placedApps.add(appInfo); // place apps not in folders
        		this.placedApps.add(appInfo); // add to placed apps array
        	}

			// Runs for every app, placed or not; stored folder members are skipped inside
			// loadAppIcon.
			refreshAppIcon(context,appInfo);
        }
        
        // build folders

        buildFolders(context);
        
        for(int i=0;i<folders.size();i++ )
        {
        	FolderInfo folderInfo = folders.get(i);        	
        	// Empty folders are left out of the result but still get an icon below.
        	if (isFolderValid(context,folderInfo)) 
        	{
        		itemList.add(folderInfo); //add to itemlists	
        	}
        	
        	loadFolderIcon(context,folderInfo);
        }
        
        // append placedApps back to itemList
        itemList.addAll(placedApps);
					
		return itemList;				
    }    
    
	/**
	 * Builds entries for one package's launcher activities and computes their icons immediately;
	 * it does not touch allApps or resolveInfoMap. getActivityIcon reads packageAppCounts from the
	 * last full load, so a package missing from it gets the application icon.
	 */
	public List<AppInfo> loadPackageApps(Context context,String pkg) 
    {
		List<AppInfo> apps = null;

        apps = new ArrayList<AppInfo>();
        packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.setPackage(pkg);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> rList = packageManager.queryIntentActivities(mainIntent, 0);

        for (int i=0; i<rList.size(); i++) 
        {
            ResolveInfo ri = rList.get(i);
            ApplicationInfo appInfo = rList.get(i).activityInfo.applicationInfo;

        	AppInfo info = new AppInfo();
        		
        	info.title = ri.loadLabel(packageManager).toString();
        	info.packageName = appInfo.packageName;
        	info.activityName = ri.activityInfo.name;
        	info.systemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? 1 : 0;    		    		
            info.page = -1;
            info.position = -1;
            info.folderId = -1;
            info.originalPage = -1;
            info.originalPosition = -1;
            info.originalFolderId = -1;
                    		
        	// read package file size
            File file = new File(appInfo.sourceDir);
            if (file!=null)
            	info.size = file.length();
            else
            	info.size = 0;        		
        		
        	int resId = 0;
        	Bitmap image = null;

    		if (resIdByClass.get(info.activityName)!=null)
    			resId = resIdByClass.get(info.activityName);
    		
            if (resId>0)
            {
            	// use icon underneath
            	image = ThemeManager.getInstance().getIcon(resId);
            }
            else
            {
                // Unlike loadAppIcon there is no try/catch here, so an exception from icon
                // building reaches the caller.
                image = generateIosIcon(toBitmap(getActivityIcon(ri.activityInfo)), ThemeManager.getInstance().getIcon(R.drawable.app_icon_mask));
            }
            
            info.icon = image;
        	
        	apps.add(info);
        }
        
		return apps;
    }
	
	/**
	 * Case-insensitive substring match on titles using the default locale; an empty name matches
	 * every entry except the boost item.
	 */
	public List<AppInfo> searchApps(String name)
	{		
		List<AppInfo> apps = null;
		
		if (allApps==null)
			return null;
		
		apps = new ArrayList<AppInfo>();
		
		name = name.toLowerCase();
		for (int i=0;i<allApps.size();i++)
		{
			AppInfo info = allApps.get(i);
			
			if (info.type==AppInfo.TYPE_BOOST)
				continue; // skip the boost item when searching

			if (info.title.toLowerCase().contains(name))
				apps.add(info);
		}
		
		return apps;
	}

	/**
	 * Skipped when any entry of the same package is already listed, even a different activity.
	 */
	public void addApp(AppInfo appInfo)
	{
		if (!hasPackage(appInfo.packageName))
		{
			allApps.add(appInfo);
		}
	}
			
	public boolean hasPackage(String pkg)
	{
		boolean exists = false;
		for(int i=0;i<allApps.size();i++)
		{
			AppInfo info = allApps.get(i);
			if (info.packageName.equals(pkg))
			{
				exists = true;
				break;
			}
		}
		return exists;
	}		
	
	/**
	 * Collects first and removes afterwards, so the index scan is not disturbed by the list
	 * shrinking. Returns the removed entries, empty when the package is absent.
	 */
	public ArrayList<AppInfo> removePackageApps(String pkg)
	{
		ArrayList<AppInfo> packageApps = new ArrayList<AppInfo>();
		for(int i=0;i<allApps.size();i++)
		{
			AppInfo app = allApps.get(i);
			if(app.packageName.equals(pkg))
			{
				packageApps.add(app);
			}
		}
		for(int i=0;i<packageApps.size();i++)
		{
			AppInfo app = packageApps.get(i);
			allApps.remove(app);
		}
		return packageApps;
	}
			
	public boolean usesFolders()
	{
		return useFolders;
	}

    /**
     * The platform's generic app icon from the system resources.
     */
    public Drawable getDefaultIcon()
    {
        return getResourceIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    /**
     * Returns the live list, so changes made by callers alter this loader's state.
     */
    public ArrayList<AppInfo> getAllApps()
    {
        return allApps;
    }

}
