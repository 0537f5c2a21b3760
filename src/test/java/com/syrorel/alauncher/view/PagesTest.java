/*
 * Robolectric tests of pages, the dock, the drag layer and individual tiles, hosted in a plain
 * activity with a PageContainer as its content. Host records the views passed to the folder, touch
 * and add callbacks, and its busy flag lets a test block taps. Each test builds pages through
 * addPage and AppInfo objects through app(), then advances the main looper with idle so layout and
 * animations run. Scrolling only progresses when frames are drawn, which drawFrames does. Touches
 * are synthetic MotionEvents sent straight to the container.
 */
package com.syrorel.alauncher.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import com.prilerex.xlauncher.AppConstants;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.StoragePaths;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.TestSupport;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.AppUsage;
import com.syrorel.alauncher.model.FolderInfo;
import com.syrorel.alauncher.model.PrefUtil;
import com.syrorel.alauncher.model.ThemeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pages, the dock and the tiles, hosted in a plain activity as the workspace hosts them. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /** Stands in for the workspace, which comes with the home screen. */
    static class Host implements LauncherCallbacks {
        /**
         * When true, isBusy reports busy, and the tap test expects a tap to start nothing.
         */
        boolean busy;
        /**
         * Each field holds the last view passed to its callback, so tests can assertSame against
         * it.
         */
        ItemView opened, touched, added;
        public void updateBadgeCount(int unreadCount, String packageName) {}
        public void onItemAdded(ItemView view) { added = view; }
        public void openFolder(ItemView view) { opened = view; }
        public boolean isShaking() { return false; }
        public void onItemTouched(ItemView view) { touched = view; }
        public boolean isIn3DTouchMode() { return false; }
        public void onItemReleased(ItemView view) {}
        public void setIn3DTouchMode(boolean in3DTouch) {}
        public void closeFolder() {}
        public void setSelectedItem(ItemView view) {}
        public boolean isBusy() { return busy; }
    }

    private Activity activity;
    private PageContainer container;
    /**
     * One Host serves every page built by addPage.
     */
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // setup takes the activity through create, start and resume, so the container gets a
        // window and is laid out when the looper idles.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new PageContainer(activity);
        activity.setContentView(container);
    }

    /**
     * A negative position marks the app as unplaced, with page -1 and position -1, leaving
     * placement to the page. Otherwise the app goes on page 0 at the given position.
     */
    private static AppInfo app(String pkg, int position) {
        AppInfo app = new AppInfo();
        app.packageName = pkg;
        app.activityName = pkg + ".Main";
        app.title = pkg;
        app.page = position < 0 ? -1 : 0;
        app.position = position;
        // A small bitmap lets tiles draw without loading any resource.
        app.icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        return app;
    }

    /** As the workspace builds a page. */
    private SlidePageView addPage(int index) {
        SlidePageView page = new SlidePageView(activity);
        // The first test stores the row and column counts before calling this method, which shows
        // the grid size is read at the time a page is built.
        page.setGridSize(ScreenLayoutConfig.getPageRowCount(), ScreenLayoutConfig.getPageColumnCount());
        page.setPageIndex(index);
        page.setWorkspace(host);
        container.addPage(page);
        return page;
    }

    /**
     * idleFor advances the main looper's clock and runs every task that falls due, including
     * layout passes and animation steps.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the window's frames, whose draws step the scroll. */
    private void drawFrames(int count) {
        // Must be called after layout, because createBitmap throws when the container's width or
        // height is zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            // Each frame advances 20 ms, so 30 frames cover 600 ms.
            idle(20);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private void touch(int action, float x, float y, long time) {
        container.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    private void tap(ItemView item) {
        // Down and up land at the centre of the draw rect, 50 ms apart.
        Rect r = item.getDrawRect();
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0);
        touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 50);
    }

    @Test
    public void pageLaysOutTheStoredGridAndPlacesItemsByPosition() {
        // Stores a grid of 4 rows by 5 columns for the page built next.
        PrefUtil.putInt(activity, AppConstants.prefPageAppRow, 4);
        PrefUtil.putInt(activity, AppConstants.prefPageAppColumn, 5);
        SlidePageView page = addPage(0);
        ItemView[] byPosition = new ItemView[6];
        // The out-of-order adds check that getItemList is ordered by position rather than by
        // insertion.
        for (int position : new int[] {5, 0, 3, 1, 4, 2}) {
            byPosition[position] = page.addItemFromInfo(app("p" + position, position));
        }
        idle(0);

        assertEquals(Arrays.asList(byPosition), page.getItemList());
        Rect first = byPosition[0].getDrawRect();
        // With 5 columns, position 4 is the last cell of row 0, at left plus 4 cell widths.
        // Position 5 wraps to column 0 of row 1, a quarter of the page height lower because there
        // are 4 rows.
        int cellWidth = byPosition[1].getDrawRect().left - first.left;
        assertEquals(first.left + 4 * cellWidth, byPosition[4].getDrawRect().left);
        assertEquals(first.top, byPosition[4].getDrawRect().top);
        assertEquals(first.left, byPosition[5].getDrawRect().left);
        assertEquals(first.top + page.getHeight() / 4, byPosition[5].getDrawRect().top);
        assertEquals(5, byPosition[5].getAppInfo().position);
        assertEquals(0, byPosition[5].getAppInfo().page);
    }

    @Test
    public void reservingACellShiftsItemsAndAFullPageHandsItsLastItemToTheNextPage() {
        SlidePageView first = addPage(0);
        SlidePageView second = addPage(1);
        ArrayList<ItemView> items = new ArrayList<ItemView>();
        // Twenty items fill the default grid, and the next add returns null.
        for (int i = 0; i < 20; i++) {
            items.add(first.addItemFromInfo(app("p" + i, -1)));
        }
        assertNull(first.addItemFromInfo(app("full", -1)));
        ItemView next = second.addItemFromInfo(app("q", -1));
        idle(0);
        // Pages sit side by side, each one container width to the right of the last.
        assertEquals(container.getWidth(), second.getLeft());
        Rect cell3 = new Rect(items.get(3).getDrawRect());

        // Shifts the items at cell 2 and after one cell on and returns the one pushed off the end,
        // here item 19. After relayout, item 2 has moved to position 3 and occupies the rect item
        // 3 had.
        ItemView overflow = first.reserveVacantPos(2);
        first.relayoutItems(false);
        assertSame(items.get(19), overflow);
        assertEquals(3, items.get(2).getAppInfo().position);
        assertEquals(cell3, items.get(2).getDrawRect());

        // Null means the second page had room. The overflow item takes position 0 and pushes q to
        // 1. The total is 19 + 2 = 21.
        assertNull(second.insertAtFront(overflow));
        assertEquals(1, overflow.getAppInfo().page);
        assertEquals(0, overflow.getAppInfo().position);
        assertEquals(1, next.getAppInfo().position);
        assertEquals(21, container.getItemCount());
    }

    @Test
    public void dockKeepsAtMostItsColumnCount() {
        BottomBar dock = new BottomBar(activity);
        dock.setGridSize(1, ScreenLayoutConfig.getDockColumnCount());
        // Page index -2 marks the dock, and items added here take that page value.
        dock.setPageIndex(-2);
        activity.setContentView(dock);
        ItemView[] added = new ItemView[5];
        for (int i = 0; i < 5; i++) {
            added[i] = dock.addItemFromInfo(app("d" + i, -1));
        }
        idle(0);

        // The fifth add returns null, which shows the dock's column count is 4.
        assertNull(added[4]);
        assertEquals(4, dock.getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(-2, added[i].getAppInfo().page);
            assertEquals(i, added[i].getAppInfo().position);
            assertEquals(added[0].getDrawRect().top, added[i].getDrawRect().top);
        }
    }

    @Test
    public void swipeSnapsToTheNextPageAndMovesTheIndicator() {
        PageIndicator indicator = new PageIndicator(activity);
        container.setIndicator(indicator);
        addPage(0);
        addPage(1);
        idle(0);
        int w = container.getWidth();
        // A leftward drag from 80% to 40% of the width over 60 ms. The drawn frames let the snap
        // settle at scrollX equal to one page width.
        touch(MotionEvent.ACTION_DOWN, w * 0.8f, 100, 0);
        touch(MotionEvent.ACTION_MOVE, w * 0.6f, 100, 20);
        touch(MotionEvent.ACTION_MOVE, w * 0.4f, 100, 40);
        touch(MotionEvent.ACTION_UP, w * 0.4f, 100, 60);
        drawFrames(30);

        assertEquals(1, container.getFocusIndex());
        assertEquals(w, container.getScrollX());
        assertEquals(2, indicator.getChildCount());
        assertEquals(1f, indicator.getChildAt(1).getAlpha(), 0f);
    }

    @Test
    public void dropAnimatesIntoTheCellAndHandsTheItemBack() {
        DragingLayer layer = new DragingLayer(activity);
        layer.setWorkspace(host);
        ItemView item = new ItemView(activity, app("x", 0));
        item.getDrawRect().set(0, 0, 100, 120);
        item.getTouchRect().set(10, 10, 90, 100);
        layer.setDragView(item);
        // The drag view's rect is 100 by 120, the same size as the target. Its touch rect keeps
        // its insets of 10, 10, 10 and 20, so at (300, 400, 400, 520) it becomes (310, 410, 390,
        // 500).
        layer.startDropAnimation(new Rect(300, 400, 400, 520), true);
        assertTrue(layer.isActive());
        // The host is only told once the animation ends, which happens within the 500 ms idle
        // below.
        assertNull(host.added);

        idle(500);
        assertFalse(layer.isActive());
        assertSame(item, host.added);
        assertEquals(new Rect(300, 400, 400, 520), item.getDrawRect());
        assertEquals(new Rect(310, 410, 390, 500), item.getTouchRect());
    }

    @Test
    public void tappingAnAppStartsItWithItsCellsAnimationsAndRecordsItsUse() {
        SlidePageView page = addPage(0);
        for (int i = 0; i < 3; i++) {
            page.addItemFromInfo(app("com.example.app" + i, -1));
        }
        FolderInfo folder = new FolderInfo();
        folder.title = "Folder";
        ItemView folderItem = page.addFolderFromInfo(folder);
        idle(0);
        // Tapping index 2 starts app2, with the 4x5 enter and exit animations at index 2, the
        // tile's cell. It also puts app2 first in the recent usage list.
        container.resetLayout();
        ShadowActivity shadow = shadowOf(activity);

        ItemView item = page.getItemList().get(2);
        tap(item);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(new ComponentName("com.example.app2", "com.example.app2.Main"), started.getComponent());
        assertEquals(ResourceIdTables.enterAnims4x5[2], shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(ResourceIdTables.exitAnims4x5[2], shadow.getPendingTransitionExitAnimationResourceId());
        assertEquals("com.example.app2", AppUsage.loadRecent(activity, 8).get(0).packageName);
        assertSame(item, host.touched);

        // While the host is busy a tap starts nothing. A folder tap goes to openFolder and never
        // starts an activity.
        host.busy = true;
        tap(page.getItemList().get(1));
        assertNull(shadow.getNextStartedActivity());
        host.busy = false;
        tap(folderItem);
        assertSame(folderItem, host.opened);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void tappingTheSettingsTileOpensTheSettingsScreen() {
        SlidePageView page = addPage(0);
        ItemView tile = page.addItemFromInfo(AppInfo.createHomeSettingItem());
        idle(0);
        tap(tile);
        assertEquals("com.syrorel.alauncher.activity.PreferenceActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clockTileRedrawsWhenTheTimeChanges() throws Exception {
        // A theme's face that is clear where the hands turn, and a clock without a second hand.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        File theme = new File(StoragePaths.getThemeDirPath(), "glass");
        new File(theme, "icons").mkdirs();
        Files.write(new File(theme, "Info.xml").toPath(), "{\"name\":\"Glass\"}".getBytes("UTF-8"));
        Files.write(new File(theme, "view.xml").toPath(), "{\"clockSecondHandColor\":\"#00000000\"}".getBytes("UTF-8"));
        FileOutputStream face = new FileOutputStream(new File(theme, "icons/app_clock.png"));
        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, face);
        face.close();
        // Installed themes are loaded before one is chosen by name.
        ThemeManager.getInstance().loadInstalledThemes();
        ThemeManager.getInstance().setCurrentTheme("glass");

        SlidePageView page = addPage(0);
        AppInfo info = app("com.android.deskclock", -1);
        info.type = AppInfo.TYPE_CLOCK;
        AnalogClockView clock = (AnalogClockView) page.addItemFromInfo(info);
        idle(0);
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        // Copied so that the later comparison does not depend on whether canvasBitmap is redrawn
        // in place.
        Bitmap before = clock.canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // Cleared so that the invalidation asserted below can only come from updateTime.
        shadowOf(page).clearWasInvalidated();

        TimeZone zone = TimeZone.getDefault();
        AnalogClockView fresh;
        try {
            // The default zone is moved one hour (3600000 ms) ahead of the current offset. Both
            // updateTime and the newly built clock read the time in that zone, and finally
            // restores the original zone for later tests.
            TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 3600000, "later"));
            clock.updateTime();
            fresh = new AnalogClockView(activity, app("com.android.deskclock", -1));
        } finally {
            TimeZone.setDefault(zone);
        }
        idle(0);
        assertTrue(shadowOf(page).wasInvalidated());
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        assertFalse(before.sameAs(clock.canvasBitmap));
        // The hour hand has left its old place.
        fresh.drawWithLabel(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), new Rect(0, 0, 400, 400), false);
        // A clock built at the shifted time must draw exactly what the updated clock now shows.
        assertTrue(fresh.canvasBitmap.sameAs(clock.canvasBitmap));
    }

    @Test
    public void aTouchThatAParentTakesOverIsNoTapOnTheAd() {
        OuterView ad = new OuterView(activity);
        // An array, so the anonymous listener can count into a final variable.
        final int[] taps = {0};
        ad.setInnerViewClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) { taps[0]++; }
        });
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A CANCEL after DOWN must not count as a tap. A full DOWN and UP counts as exactly one.
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertEquals(0, taps[0]);
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, taps[0]);
    }

    private void setMemoryUse(int percent) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Total is 1000 MiB. The multiplication happens before the shift, so a use of 80 gives 200
        // MiB available, which is 80% used.
        memory.totalMem = 1000L << 20;
        memory.availMem = (100 - percent) * 10L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** Pixels of the boost ring's orange, which grows with the percentage. */
    private static int orange(ItemView tile) {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        tile.drawWithLabel(new Canvas(bitmap), new Rect(0, 0, 400, 400), false);
        int count = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                // Only exact matches count, so blended edge pixels are left out.
                if (bitmap.getPixel(x, y) == 0xFFFF9500) count++;
            }
        }
        return count;
    }

    @Test
    public void boostTileRunsTheCleanerAndAnimatesToTheNewPercentage() throws Exception {
        // Gives the cleaner a background package, which the test expects to be the one it kills.
        TestSupport.installApp("com.example.heavy", "com.example.heavy.Main", "Heavy");
        setMemoryUse(80);
        SlidePageView page = addPage(0);
        BoostItem boost = (BoostItem) page.addItemFromInfo(AppInfo.createBoostItem());
        idle(0);
        int full = orange(boost);
        // Memory use is lowered after the 80% ring is measured, so the boost should animate down
        // to 30%.
        setMemoryUse(30);

        tap(boost);
        assertEquals(activity.getString(R.string.loading_string), boost.text);
        // Polls at most 100 times, idling the looper 100 ms and sleeping 10 ms of real time, and
        // stops as soon as boosting is false.
        for (int i = 0; i < 100 && boost.boosting; i++) {
            idle(100);
            Thread.sleep(10);
        }
        assertFalse(boost.boosting);
        assertEquals("com.example.heavy", shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertEquals(activity.getString(R.string.boost), boost.text);
        int fresh = orange(new BoostItem(activity, AppInfo.createBoostItem()));
        // The ring must match a new tile drawn at 30%, within a twentieth of its pixel count. The
        // 80% ring must hold more than twice that many pixels.
        assertEquals(fresh, orange(boost), fresh / 20);
        assertTrue(full > 2 * fresh);
    }
}
