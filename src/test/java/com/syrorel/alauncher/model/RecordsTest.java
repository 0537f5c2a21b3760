/*
 * Checks that AppInfo, FolderInfo, LauncherItem and AppUsage records round-trip through storage.
 * Each test saves records, loads them back with the matching load method and compares fields,
 * after the singletons are reset. The app helper builds an AppInfo with an 8×8 icon so every save
 * has a bitmap to store. The rules covered are eviction from a taken slot, folder membership by
 * folder id, one stored icon per component, and newest-first usage with counts.
 */
package com.syrorel.alauncher.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.syrorel.alauncher.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The records the launcher keeps in its provider survive a save and a load. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    private static AppInfo app(String pkg, int page, int position) {
        AppInfo app = new AppInfo();
        app.packageName = pkg;
        // The activity name is always the package plus .Main, so apps made here differ only by
        // package, page and position.
        app.activityName = pkg + ".Main";
        app.title = pkg;
        app.page = page;
        app.position = position;
        app.icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        return app;
    }

    private static AppInfo find(List<AppInfo> apps, String pkg) {
        for (AppInfo a : apps) {
            if (a.packageName.equals(pkg)) return a;
        }
        return null;
    }

    @Test
    public void appInfoKeepsPlacementAndTakingItsSlotEvictsTheOldOccupant() {
        // a is the first occupant of page 0, slot 3, while b starts on page 1.
        AppInfo.saveAppInfo(context, app("com.example.a", 0, 3));
        AppInfo.saveAppInfo(context, app("com.example.b", 1, 3));
        // Another activity of the same package takes the slot, and then gives it up.
        AppInfo other = app("com.example.b", 0, 3);
        other.activityName = "com.example.b.Other";
        AppInfo.saveAppInfo(context, other);
        AppInfo moved = app("com.example.b", 0, 3);
        AppInfo.saveAppInfo(context, moved);

        // Only b's Main activity remains, because other evicted a from the slot and moved then
        // evicted other, leaving one record at page 0 with originalPosition 3.
        ArrayList<AppInfo> loaded = AppInfo.loadAppInfos(context);
        assertEquals(1, loaded.size());
        AppInfo b = loaded.get(0);
        assertEquals("com.example.b.Main", b.activityName);
        assertEquals(0, b.page);
        assertEquals(3, b.originalPosition);
        assertNotNull(b.icon);

        // An edited icon is stored the same way.
        AppInfo.upsertAppInfo(context, other);
        loaded = AppInfo.loadAppInfos(context);
        assertEquals(1, loaded.size());
        // upsert replaced the single stored row instead of adding one, so the count stays 1 and
        // the activity is now Other.
        assertEquals("com.example.b.Other", loaded.get(0).activityName);
    }

    @Test
    public void folderWithTwoMembersLoadsBackAsOneFolder() {
        FolderInfo folder = new FolderInfo();
        // A new folder already has a positive id at construction, and members are linked to it by
        // that id.
        assertTrue(folder.id > 0);
        folder.title = "Games";
        folder.addItem(app("com.example.a", 0, 0));
        folder.addItem(app("com.example.b", 0, 0));
        folder.page = 0;
        folder.position = 5;
        // Members take positions 0 and 1 inside the folder, so b, added second, is expected back
        // at 1.
        for (int i = 0; i < folder.items.size(); i++) {
            AppInfo member = folder.items.get(i);
            member.page = 0;
            member.position = i;
            AppInfo.saveAppInfo(context, member);
        }
        // The folder icon is built from its members, so it is made only after both are added.
        folder.icon = folder.createIcon(context);
        FolderInfo.saveFolder(context, folder);
        folder.title = "Fun";
        // Saving again under a new title updates the same folder by id, so one folder titled Fun
        // loads back.
        FolderInfo.saveFolder(context, folder);

        ArrayList<FolderInfo> folders = FolderInfo.loadFolderInfos(context);
        assertEquals(1, folders.size());
        FolderInfo loaded = folders.get(0);
        assertEquals(folder.id, loaded.id);
        assertEquals("Fun", loaded.title);
        assertEquals(5, loaded.position);
        assertNotNull(loaded.icon);
        ArrayList<AppInfo> members = AppInfo.loadAppInfos(context);
        assertEquals(2, members.size());
        for (AppInfo member : members) {
            assertEquals(folder.id, member.folderId);
        }
        assertEquals(1, find(members, "com.example.b").position);

        // Removes the folder at page 0, position 5; with no folders left the loader returns null,
        // not an empty list.
        FolderInfo.deleteAt(context, 0, 5);
        assertNull(FolderInfo.loadFolderInfos(context));
    }

    @Test
    public void userIconSurvivesRoundTrip() {
        LauncherItem item = new LauncherItem();
        item.packageName = "com.example.a";
        item.activityName = "com.example.a.Main";
        item.icon = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        item.icon.eraseColor(Color.RED);
        LauncherItem.save(context, item);
        item.icon.eraseColor(Color.BLUE);
        // The second save of the same component replaces the first, so one key remains and the
        // bitmap read back is blue.
        LauncherItem.save(context, item);

        Bitmap loaded = LauncherItem.loadIcon(context, "com.example.a", "com.example.a.Main");
        assertEquals(Color.BLUE, loaded.getPixel(2, 2));
        assertEquals(1, LauncherItem.loadComponentKeys(context).size());
        // A different activity name of the same package finds no icon.
        assertNull(LauncherItem.loadIcon(context, "com.example.a", "other"));
    }

    @Test
    public void recentAppsComeNewestFirstWithRisingUseCount() throws Exception {
        AppUsage.recordUsage(context, "com.example.a", "A");
        // The sleeps keep usage timestamps apart so the newest-first order is settled.
        Thread.sleep(5);
        AppUsage.recordUsage(context, "com.example.b", "B");
        Thread.sleep(5);
        AppUsage.recordUsage(context, "com.example.a", "A");

        // a, used last and twice, comes first with useTimes 2, and the limit argument caps the
        // list, so a limit of 1 returns one entry.
        List<AppUsage> recent = AppUsage.loadRecent(context, 5);
        assertEquals(2, recent.size());
        assertEquals("com.example.a", recent.get(0).packageName);
        assertEquals(2, recent.get(0).useTimes);
        assertEquals(1, recent.get(1).useTimes);
        assertEquals(1, AppUsage.loadRecent(context, 1).size());
    }
}
