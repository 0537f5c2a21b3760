/*
 * Robolectric tests that drive the real Launcher on a fixed 360x640dp xhdpi screen through its
 * WorkSpace, as a user's fingers and the system's broadcasts would. setUp installs the phone's
 * apps, eight more and two that start in a folder, starts the activity, drains its started
 * activities and draws frames. Helpers map items to WorkSpace coordinates and build taps, swipes
 * and drags from timed touch events. Frames advance the looper 16 ms at a time and draw each time,
 * so layout and touch rects stay current. Other helpers reload the home screen, collect shown
 * text, compare pixels and stand in content providers for badge counts.
 */
package com.syrorel.alauncher.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syrorel.alauncher.TestSupport;
import com.syrorel.alauncher.activity.Launcher;
import com.prilerex.xlauncher.AppConstants;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.AppLoader;
import com.syrorel.alauncher.model.AppUsage;
import com.syrorel.alauncher.model.BadgeStore;
import com.syrorel.alauncher.model.FolderInfo;
import com.syrorel.alauncher.model.HiddenAppStore;
import com.syrorel.alauncher.service.NotificationListenService;
import com.syrorel.alauncher.model.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The home screen as the user meets it: the started Launcher, touched through its WorkSpace. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest {

    /**
     * Kept so tests can drive the lifecycle, pausing before a reset and resuming after it.
     */
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    /**
     * Looked up again after every reload, so later touches go to the view now in the layout.
     */
    private WorkSpace ws;
    /**
     * One bitmap reused for every frame, made on first use at the window's size.
     */
    private Bitmap frame;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.installPhoneApps();
        // Eight more apps, App 0 to App 7, are added to the phone's set; with them the home screen
        // is expected to span two pages.
        for (int i = 0; i < 8; i++) {
            TestSupport.installApp("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
        }
        // Their first start puts these two into a "Social" folder.
        TestSupport.installApp("com.facebook.katana", "com.facebook.katana.LoginActivity", "Facebook");
        TestSupport.installApp("com.instagram.android", "com.instagram.android.activity.MainTabActivity", "Instagram");
        controller = Robolectric.buildActivity(Launcher.class).setup();
        launcher = controller.get();
        TestSupport.finishLoading(launcher);
        ws = (WorkSpace) launcher.findViewById(com.syrorel.alauncher.R.id.workspace);
        // Each call pops one started intent, so the empty loop drains the queue and later checks
        // of getNextStartedActivity see only what the test itself launched.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // the permission request of the start
        }
        // A first run of frames lays out and draws the page so touch rects exist before any test
        // touches.
        frames(100);
    }

    /** Runs the screen for ms, drawing frames as the device would. */
    private void frames(int ms) {
        View window = launcher.getWindow().getDecorView();
        if (frame == null) {
            frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // ms is rounded up to whole 16 ms frames: frames(50) steps at t = 0, 16, 32 and 48, four
        // frames and 64 ms.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(new Canvas(frame));
        }
    }

    private void touch(int action, int x, int y) {
        // Down and event time are both now, so each event starts a fresh gesture; the event is
        // recycled once dispatched, back to MotionEvent's pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ws.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down and up 50 ms apart, each followed by frames, which stays well short of a long press.
     */
    private void tap(Point p) {
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        frames(50);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
        frames(50);
    }

    private void swipe(int fromX, int toX, int y) {
        touch(MotionEvent.ACTION_DOWN, fromX, y);
        // Ten even steps: from 600 to 100 the first move is at 600 + (100 - 600) * 1 / 10 = 550
        // and the tenth at 100. The 1200 ms after lifting lets the page settle before tests read
        // the index.
        for (int i = 1; i <= 10; i++) {
            frames(16);
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y);
        }
        touch(MotionEvent.ACTION_UP, toX, y);
        frames(1200);
    }

    /** Long-presses the item, which starts shaking once the finger moves, and drops it at to. */
    private void drag(ItemView item, Point to) {
        drag(item, to, 12);
    }

    private void drag(ItemView item, Point to, int hoverSteps) {
        Point from = at(item);
        touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        // Holding still for 1600 ms makes the press a long press before the finger moves.
        frames(1600);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
            frames(16);
        }
        // Hovering, the finger nearly still, lets the page make room once its icons have settled.
        for (int i = 0; i < hoverSteps; i++) {
            // Shifting x by one pixel on every other step keeps each move distinct while the
            // finger stays in place.
            touch(MotionEvent.ACTION_MOVE, to.x + i % 2, to.y);
            frames(200);
        }
        touch(MotionEvent.ACTION_UP, to.x + 1, to.y);
        // 1800 ms of frames after the lift, before callers read positions.
        frames(1800);
    }

    /** Sends ACTION_RESET, as the settings do, and lets the home screen load again. */
    private void reset() throws Exception {
        // Background work is awaited first so the reload starts from a settled state.
        TestSupport.awaitWorkers();
        launcher.sendBroadcast(new Intent(Launcher.ACTION_RESET));
        // Idling runs the reset's receiver on the main thread before loading is finished.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.finishLoading(launcher);
        ws = (WorkSpace) launcher.findViewById(com.syrorel.alauncher.R.id.workspace);
        frames(100);
    }

    /**
     * Page items first, then the dock's, so lookups see both.
     */
    private ArrayList<ItemView> items() {
        ArrayList<ItemView> all = new ArrayList<ItemView>(ws.pageContainer.getItemList());
        all.addAll(ws.bottomBar.getItemList());
        return all;
    }

    /**
     * First app item of the package; items with no appInfo are skipped, and a missing app gives
     * null.
     */
    private ItemView item(String pkg) {
        for (ItemView item : items()) {
            if (item.appInfo != null && item.appInfo.packageName.equals(pkg)) return item;
        }
        return null;
    }

    /** The middle of an item's icon, in the WorkSpace's coordinates. */
    private Point at(ItemView item) {
        // Shifts the touch-rect centre from page to WorkSpace coordinates: with the page at (0,
        // 200) in the window, the WorkSpace at (0, 80) and a centre of (90, 60), the point is (90,
        // 180).
        int[] page = new int[2];
        int[] root = new int[2];
        item.getHostPage().getLocationInWindow(page);
        ws.getLocationInWindow(root);
        Rect r = item.getTouchRect();
        return new Point(r.centerX() + page[0] - root[0], r.centerY() + page[1] - root[1]);
    }

    @Test
    public void tappingAnIconLaunchesItsApp() {
        // The started intent is read from the shadow rather than run; its class name shows which
        // activity the tap chose.
        tap(at(item("com.android.calculator2")));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.android.calculator2.Calculator", started.getComponent().getClassName());
    }

    @Test
    public void swipingChangesPageAndSwipingRightFromTheFirstShowsTheSearchPage() {
        // A left swipe moves to page 1 and a right one back. On page 0 the scroll container sits
        // one WorkSpace width in, so the last right swipe scrolls it to 0, the search page on the
        // left.
        assertEquals(2, ws.pageContainer.getTotalPages());
        swipe(600, 100, 700);
        assertEquals(1, ws.pageContainer.getFocusIndex());
        swipe(100, 600, 700);
        assertEquals(0, ws.pageContainer.getFocusIndex());
        assertEquals(ws.getWidth(), ws.scrollContainer.getScrollX());
        swipe(100, 600, 700);
        assertEquals(0, ws.scrollContainer.getScrollX());
    }

    /** The texts shown by a view and its children. */
    private static void texts(View view, ArrayList<String> out) {
        // Depth first in child order, so texts come out in layout order; only TextViews add a
        // string.
        if (view instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    @Test
    public void longPressOpensTheMenuOfTheIcon() {
        Point p = at(item("com.example.notes"));
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        // 1500 ms held still passes the long-press time, so lifting must not launch the app, as
        // the last check shows.
        frames(1500);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
        frames(300);
        assertEquals(View.VISIBLE, ws.touch3DLayer.getVisibility());
        ArrayList<String> labels = new ArrayList<String>();
        texts(ws.touch3DLayer, labels);
        // The title comes first, then the actions, in the order texts collects them.
        assertEquals("[Notes, Hide app, App info, Uninstall, Edit icon]", labels.toString());
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void iconsDraggedToACellAndIntoTheDockStayThereAfterAReload() throws Exception {
        // Five dock columns, applied by the reset, so the rightmost dock slot is position 4.
        PrefUtil.putInt(launcher, AppConstants.prefDockAppColumn, 5);
        reset();
        ItemView first = item("com.android.calculator2");
        Point cell0 = at(first);
        // Aim half an icon plus 8 px left of calculator, at cell 0, so music drops before it and
        // calculator moves to position 1.
        cell0.x -= first.getTouchRect().width() / 2 + 8;
        drag(item("com.android.music"), cell0);
        assertEquals(0, item("com.android.music").getPosition());
        assertEquals(1, item("com.android.calculator2").getPosition());

        int[] dock = new int[2];
        int[] root = new int[2];
        ws.bottomBar.getLocationInWindow(dock);
        ws.getLocationInWindow(root);
        // The drop point is 90% across and a third down the dock, in WorkSpace coordinates; a dock
        // item is expected to report page -2.
        drag(item("com.android.email"), new Point(ws.getWidth() - ws.getWidth() / 10, dock[1] - root[1] + ws.bottomBar.getHeight() / 3));
        assertEquals(-2, item("com.android.email").getPage());

        // Back leaves shaking mode before the reload, which must keep both moves.
        ws.onBackPressed();
        frames(100);
        reset();
        assertEquals(0, item("com.android.music").getPosition());
        assertEquals(0, item("com.android.music").getPage());
        assertEquals(-2, item("com.android.email").getPage());
        assertEquals(4, item("com.android.email").getPosition());
    }

    @Test
    public void droppingAnAppOnAnotherMakesAFolderThatOpensAndCloses() throws Exception {
        Point weather = at(item("com.example.weather"));
        // Only two hover steps, 400 ms, so the page doesn't make room and the drop lands on
        // Weather, making a folder.
        drag(item("com.example.notes"), weather, 2);
        ws.onBackPressed();
        frames(500);
        ItemView folder = null;
        for (ItemView item : items()) {
            // The dragged app is expected second in the folder, after the target.
            if (item.isFolder() && item.getFolderInfo().items.get(1).packageName.equals("com.example.notes")) folder = item;
        }
        assertEquals(2, folder.getFolderInfo().items.size());
        assertNull(item("com.example.notes"));
        assertNull(item("com.example.weather"));

        tap(at(folder));
        frames(800);
        assertTrue(ws.folderOpened);
        assertEquals(2, ws.folderLayer.getItemCount());
        ws.onBackPressed();
        frames(800);
        assertFalse(ws.folderOpened);
        frames(300);
        TestSupport.awaitWorkers();
        // Folders are read back from storage; stored turns true only for one with the tile's id
        // and position.
        boolean stored = false;
        for (FolderInfo info : FolderInfo.loadFolderInfos(launcher)) {
            stored |= info.id == folder.getFolderInfo().id && info.position == folder.getPosition();
        }
        assertTrue(stored);
    }

    @Test
    public void searchPageFindsAppsByTypingAndListsARecentAppAfterALaunch() {
        tap(at(item("com.android.calculator2")));
        // The full lifecycle round trip is what the test relies on to refresh the recent list
        // after the launch.
        controller.pause().stop().restart().start().resume();
        frames(100);
        swipe(100, 600, 700);
        assertEquals(0, ws.scrollContainer.getScrollX());
        ArrayList<String> recent = new ArrayList<String>();
        texts(launcher.findViewById(com.syrorel.alauncher.R.id.recent_apps_grid), recent);
        assertEquals("[Calculator]", recent.toString());

        ((android.widget.EditText) launcher.findViewById(com.syrorel.alauncher.R.id.app_search_input)).setText("mes");
        frames(100);
        android.view.ViewGroup results = (android.view.ViewGroup) launcher.findViewById(com.syrorel.alauncher.R.id.search_app_container);
        ArrayList<String> found = new ArrayList<String>();
        texts(results, found);
        assertTrue(found.toString(), found.contains("Messages"));
        // Drained so the next started activity comes from the result's click, not from the
        // calculator tap.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // the earlier launch
        }
        results.getChildAt(0).performClick();
        assertEquals("com.android.mms.ui.ConversationList", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boostTileEndsBackgroundAppsAndShowsWhatItFreed() {
        // Overlay permission is granted so the result can show as a window, which is read back
        // from the window manager's shadow.
        ShadowSettings.setCanDrawOverlays(true);
        tap(at(item(AppInfo.BOOST_ID)));
        // Waits at most 60 steps of 100 ms, six seconds, for the tile to stop boosting.
        for (int i = 0; i < 60 && ((BoostItem) item(AppInfo.BOOST_ID)).boosting; i++) {
            frames(100);
        }
        android.app.ActivityManager am = (android.app.ActivityManager) launcher.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager records the package asked to end; non-null means a background
        // app was ended.
        assertNotNull(shadowOf(am).getBackgroundPackage());
        ArrayList<String> shown = new ArrayList<String>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(launcher.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()) {
            texts(view, shown);
        }
        assertTrue(shown.toString(), shown.contains(launcher.getString(com.syrorel.alauncher.R.string.not_enough_ram)));
    }

    @Test
    public void badgesReachTheirIconsAndAnInstalledAppAppearsAndARemovedOneGoes() throws Exception {
        // The store and the broadcast carry the same count, so the icon should show 3 whichever
        // one the launcher reads.
        BadgeStore.getInstance().setCount("com.example.notes", 3);
        Intent badge = new Intent(NotificationListenService.ACTION_BADGE_CHANGED);
        badge.putExtra(NotificationListenService.EXTRA_PACKAGE, "com.example.notes");
        badge.putExtra(NotificationListenService.EXTRA_COUNT, 3);
        launcher.sendBroadcast(badge);
        frames(50);
        assertEquals(3, item("com.example.notes").getBadgeCount());
        // Disabling the listener should clear every badge.
        launcher.sendBroadcast(new Intent(NotificationListenService.ACTION_LISTENER_DISABLED));
        frames(50);
        assertEquals(0, item("com.example.notes").getBadgeCount());

        TestSupport.installApp("com.example.fresh", "com.example.fresh.Main", "Fresh");
        // The new app is expected on page 1, the second page.
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.fresh")));
        frames(50);
        assertEquals(1, item("com.example.fresh").getPage());
        // The package manager forgets the app before the broadcast arrives, as on a device.
        shadowOf(launcher.getPackageManager()).removePackage("com.example.weather");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:com.example.weather")));
        frames(50);
        assertNull(item("com.example.weather"));
    }

    @Test
    public void appHiddenFromTheSettingsLeavesTheHomeScreenAfterTheReset() throws Exception {
        HiddenAppStore.getInstance().add(item("com.example.notes").getAppInfo());
        HiddenAppStore.getInstance().save();
        // While paused, the reset should wait: Notes stays until the resume brings the reload.
        controller.pause();
        launcher.sendBroadcast(new Intent(Launcher.ACTION_RESET));
        frames(50);
        assertNotNull(item("com.example.notes"));
        controller.resume();
        TestSupport.finishLoading(launcher);
        ws = (WorkSpace) launcher.findViewById(com.syrorel.alauncher.R.id.workspace);
        frames(100);
        assertNull(item("com.example.notes"));
        assertNotNull(item("com.example.weather"));
    }

    @Test
    public void twoResetsWhileTheHomeScreenReloadsShowEachItemOnce() throws Exception {
        HiddenAppStore.getInstance().add(item("com.example.notes").getAppInfo());
        HiddenAppStore.getInstance().save();
        controller.pause();
        launcher.sendBroadcast(new Intent(Launcher.ACTION_RESET));
        shadowOf(Looper.getMainLooper()).idle();
        // A slow load: the resume's load is still running when the next reset arrives.
        synchronized (AppLoader.getInstance()) {
            // The test holds the AppLoader's monitor across the resume and the second reset, so
            // loader code that locks the same instance waits until the block ends.
            controller.resume();
            launcher.sendBroadcast(new Intent(Launcher.ACTION_RESET));
            shadowOf(Looper.getMainLooper()).idle();
        }
        TestSupport.awaitWorkers();
        TestSupport.finishLoading(launcher);
        ws = (WorkSpace) launcher.findViewById(com.syrorel.alauncher.R.id.workspace);
        frames(100);
        HashSet<String> shown = new HashSet<String>();
        for (ItemView item : items()) {
            // Folders are keyed by title, apps by package and activity; Set.add returns false on a
            // repeat, failing with that key as the message.
            String key = item.isFolder() ? item.getFolderInfo().title : item.appInfo.packageName + "/" + item.appInfo.activityName;
            assertTrue(key, shown.add(key));
        }
        assertNull(item("com.example.notes"));
        assertNotNull(item("com.example.weather"));
    }

    /**
     * Drags the icon, in shaking mode, to the right edge and holds it there for at most ms, or
     * until the page turns; returns the finger's height.
     */
    private int dragToRightEdge(String pkg, int ms) {
        // edge is 2 px inside the right border. The hold loop stops after ms or as soon as the
        // focused page changes, moving between edge and edge - 1 every 100 ms.
        Point from = at(item(pkg));
        int edge = ws.getWidth() - 2;
        touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, from.x + (edge - from.x) * i / 10, from.y);
            frames(16);
        }
        int page = ws.pageContainer.getFocusIndex();
        for (int t = 0; t < ms && ws.pageContainer.getFocusIndex() == page; t += 100) {
            touch(MotionEvent.ACTION_MOVE, edge - t / 100 % 2, from.y);
            frames(100);
        }
        return from.y;
    }

    @Test
    public void anIconReleasedAtThePageEdgeAfterAPageTurnTurnsNoMorePages() {
        // Apps are installed one at a time until a third page exists, so after one turn from page
        // 0 a further turn would still be possible.
        for (int i = 0; ws.pageContainer.getTotalPages() < 3; i++) {
            TestSupport.installApp("com.example.more" + i, "com.example.more" + i + ".Main", "More " + i);
            launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.more" + i)));
            frames(20);
        }
        ws.enterShakingMode();
        frames(100);
        int edge = ws.getWidth() - 2;
        int y = dragToRightEdge("com.example.notes", 3000);
        // Exactly one turn, from page 0 to page 1.
        assertEquals(1, ws.pageContainer.getFocusIndex());
        // Held a little longer, then let go.
        frames(300);
        touch(MotionEvent.ACTION_MOVE, edge - 1, y);
        frames(100);
        touch(MotionEvent.ACTION_UP, edge, y);
        // Frames run until the drag ends, however long the drop takes.
        while (ws.dragging) {
            frames(16);
        }
        assertEquals(1, item("com.example.notes").getPage());
        // Picked up again at once and held at the edge for less than a page turn takes.
        y = dragToRightEdge("com.example.notes", 500);
        touch(MotionEvent.ACTION_UP, edge, y);
        frames(2500);
        assertEquals(1, ws.pageContainer.getFocusIndex());
        assertEquals(1, item("com.example.notes").getPage());
    }

    /** Whether the recent apps' grid shows in the drawn window. */
    private boolean recentAppsShow() {
        // Draws the window twice, the second time with the grid hidden; equal bitmaps mean the
        // grid adds no pixels, whether hidden or covered.
        View window = launcher.getWindow().getDecorView();
        View grid = launcher.findViewById(com.syrorel.alauncher.R.id.recent_apps_grid);
        Bitmap with = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap without = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(with));
        grid.setVisibility(View.INVISIBLE);
        window.draw(new Canvas(without));
        grid.setVisibility(View.VISIBLE);
        return !with.sameAs(without);
    }

    @Test
    public void searchResultsHideTheRecentAppsAndAnEmptyQueryBringsThemBack() {
        // Two recorded uses should give two recent entries after the resume.
        AppUsage.recordUsage(launcher, "com.android.calculator2", "com.android.calculator2.Calculator");
        AppUsage.recordUsage(launcher, "com.android.camera", "com.android.camera.Camera");
        controller.pause().resume();
        frames(100);
        swipe(100, 600, 700);
        ArrayList<String> recent = new ArrayList<String>();
        texts(launcher.findViewById(com.syrorel.alauncher.R.id.recent_apps_grid), recent);
        assertEquals(2, recent.size());
        assertTrue(recentAppsShow());

        android.widget.EditText input = (android.widget.EditText) launcher.findViewById(com.syrorel.alauncher.R.id.app_search_input);
        // A non-empty query shows the search panel, which is expected to hide the recents.
        input.setText("ca");
        frames(100);
        assertTrue(launcher.findViewById(com.syrorel.alauncher.R.id.search_panel).isShown());
        assertFalse(recentAppsShow());
        // On a device where no app searches, the web search button leaves the launcher running.
        shadowOf(launcher.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent no activity handles throws, so this click
        // fails the test unless the launcher copes with it.
        launcher.findViewById(com.syrorel.alauncher.R.id.search_google_btn).performClick();
        // An empty query should bring the recents back.
        input.setText("");
        frames(100);
        assertTrue(recentAppsShow());
    }

    /** Draws differing by more than rounding from expected, as a stored and reloaded picture may. */
    private static int differingPixels(Bitmap actual, Bitmap expected) {
        // A pixel counts once if any byte differs by more than 3: 0xFF102030 against 0xFF102034
        // differs by 4 in the low byte and counts, while 3 in every byte does not.
        int count = 0;
        for (int y = 0; y < expected.getHeight(); y++) {
            for (int x = 0; x < expected.getWidth(); x++) {
                int a = actual.getPixel(x, y);
                int e = expected.getPixel(x, y);
                for (int shift = 0; shift < 32; shift += 8) {
                    if (Math.abs((a >>> shift & 0xff) - (e >>> shift & 0xff)) > 3) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * First folder tile holding an app of pkg, or null.
     */
    private ItemView folderOf(String pkg) {
        for (ItemView item : items()) {
            if (item.isFolder()) {
                for (AppInfo app : item.getFolderInfo().items) {
                    if (app.packageName.equals(pkg)) return item;
                }
            }
        }
        return null;
    }

    @Test
    public void anAppRemovedFromTheDeviceLeavesItsFolderTileAtOnceAndAfterAReload() throws Exception {
        ItemView folder = folderOf("com.instagram.android");
        // The two apps put in a folder on first start are both members here.
        assertEquals(2, folder.getFolderInfo().items.size());

        // Both the intent filter and the package are removed, so no query finds the app any more.
        shadowOf(launcher.getPackageManager()).clearIntentFilterForActivity(
                new android.content.ComponentName("com.instagram.android", "com.instagram.android.activity.MainTabActivity"));
        shadowOf(launcher.getPackageManager()).removePackage("com.instagram.android");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:com.instagram.android")));
        frames(50);
        assertEquals(1, folder.getFolderInfo().items.size());
        // A fresh icon for the one-member folder is the reference; the tile must already match it
        // within rounding.
        Bitmap oneMember = folder.getFolderInfo().createIcon(launcher);
        assertEquals(0, differingPixels(folder.icon, oneMember));

        // After a reload the folder keeps only the other member, and its stored icon must match
        // too.
        reset();
        folder = folderOf("com.facebook.katana");
        assertEquals(1, folder.getFolderInfo().items.size());
        assertEquals(0, differingPixels(folder.getFolderInfo().icon, oneMember));
    }

    /** A provider with rows rows, standing in for the device's call log or messages. */
    private static android.content.ContentProvider rows(final int rows) {
        // Each query returns a cursor of rows rows with just an _id column, whatever the uri or
        // selection; writes do nothing.
        return new android.content.ContentProvider() {
            public boolean onCreate() { return true; }
            public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
                android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_id"});
                for (int i = 0; i < rows; i++) cursor.addRow(new Object[]{i});
                return cursor;
            }
            public String getType(android.net.Uri u) { return null; }
            public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
            public int delete(android.net.Uri u, String s, String[] a) { return 0; }
            public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
        };
    }

    @Test
    public void missedCallsAndUnreadMessagesBadgeTheDialerAndMessaging() {
        // Permissions are granted and both providers registered before the change is notified.
        shadowOf(launcher.getApplication()).grantPermissions(android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.READ_SMS);
        ShadowContentResolver.registerProviderInternal("call_log", rows(2));
        ShadowContentResolver.registerProviderInternal("sms", rows(5));
        // One change on the call-log URI; the test expects both badges refreshed from it.
        launcher.getContentResolver().notifyChange(android.provider.CallLog.Calls.CONTENT_URI, null);
        frames(50);
        assertEquals(2, item("com.android.dialer").getBadgeCount());
        assertEquals(5, item("com.android.mms").getBadgeCount());
    }

    /** Opaque pixels of the given colour below the icon, where the label goes. */
    private static int labelPixels(ItemView item, int color) {
        // Draws into 300x300 and counts pixels exactly equal to color from the touch rect's bottom
        // down; exact matching counts only solid label pixels, not blended edges.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        item.drawWithLabel(new Canvas(bitmap), new Rect(0, 0, 300, 300), true);
        int count = 0;
        for (int y = item.getTouchRect().bottom; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    @Test
    public void labelsTakeTheColourChosenInTheSettings() {
        ItemView notes = item("com.example.notes");
        assertTrue(labelPixels(notes, android.graphics.Color.WHITE) > 20);
        assertEquals(0, labelPixels(notes, android.graphics.Color.BLACK));
        // Value 1 of the text colour preference is expected to give black labels on the next draw,
        // without a reload.
        PrefUtil.putInt(launcher, AppConstants.prefTextColorValue, 1);
        assertTrue(labelPixels(notes, android.graphics.Color.BLACK) > 20);
        assertEquals(0, labelPixels(notes, android.graphics.Color.WHITE));
    }
}
