/*
 * Robolectric tests for home-screen folders on a fixed 360x640dp xhdpi screen. Helpers start the
 * Launcher, send synthetic touches at a rect's centre, advance the main looper by simulated time,
 * find an item by title, and poll the content provider for a folder's stored members. The test
 * drags one app onto another in shaking mode, renames the folder and checks the stored rows. It
 * then resets singletons so the home screen rebuilds from storage, and reopens the folder to check
 * its name, icons and paging.
 */
package com.syrorel.alauncher.view;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.syrorel.alauncher.R;
import com.syrorel.alauncher.TestSupport;
import com.syrorel.alauncher.activity.Launcher;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.AppLoader;
import com.syrorel.alauncher.model.LauncherData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Folders on the home screen, made, renamed and reopened as the user does it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.installPhoneApps();
    }

    /** Starts the home screen and draws it once, which places the cells' touch rects. */
    static WorkSpace start() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestSupport.finishLoading(launcher);
        View window = launcher.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        return (WorkSpace) launcher.findViewById(R.id.workspace);
    }

    /**
     * Advances the main looper's simulated clock by ms, running the tasks that fall due, so
     * animations and delayed callbacks can finish.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Down time is always 0 and the event time is given, so a caller controls how long a press
     * lasts; the event goes through the WorkSpace's own dispatch at the rect's centre.
     */
    static void touch(WorkSpace ws, int action, Rect r, long time) {
        ws.dispatchTouchEvent(MotionEvent.obtain(0, time, action, r.centerX(), r.centerY(), 0));
    }

    /**
     * Folders match on their title and apps on theirs; gives null when nothing on the pages
     * matches.
     */
    static ItemView find(WorkSpace ws, String title) {
        for (ItemView item : ws.pageContainer.getItemList()) {
            if (title.equals(item.isFolder() ? item.getFolderInfo().title : item.getAppInfo().title)) return item;
        }
        return null;
    }

    /**
     * Polls up to 50 times, 20 ms apart, about one second, until two member titles are read, since
     * the rows may land after the UI step returns. Each pass finds the folder row by title, then
     * its apps by folder_id in position order, clearing the list first so a partial read is
     * replaced.
     */
    private static ArrayList<String> storedMembers(WorkSpace ws, String title) throws Exception {
        ArrayList<String> members = new ArrayList<String>();
        for (int i = 0; i < 50 && members.size() < 2; i++) {
            Thread.sleep(20);
            Cursor folder = ws.getContext().getContentResolver().query(LauncherData.FOLDER_INFO_URI, null, "title=?", new String[] {title}, null);
            if (folder.moveToFirst()) {
                Cursor apps = ws.getContext().getContentResolver().query(LauncherData.APP_INFO_URI, null, "folder_id=?",
                        new String[] {folder.getString(folder.getColumnIndex("folder_id"))}, "position");
                members.clear();
                while (apps.moveToNext()) members.add(apps.getString(apps.getColumnIndex("title")));
                apps.close();
            }
            folder.close();
        }
        return members;
    }

    @Test
    public void folderMadeFromTwoAppsIsSavedWithItsNewTitleAndReopensWithItsIcons() throws Exception {
        WorkSpace ws = start();
        ItemView notes = find(ws, "Notes");
        Rect weather = new Rect(find(ws, "Weather").getTouchRect());
        // Shaking mode is entered directly, so the press needs no long hold before it drags.
        ws.enterShakingMode();
        // Held over another app, the dragged app opens a folder of that app, and drops into it.
        touch(ws, MotionEvent.ACTION_DOWN, notes.getTouchRect(), 0);
        touch(ws, MotionEvent.ACTION_MOVE, weather, 20);
        touch(ws, MotionEvent.ACTION_MOVE, weather, 40);
        // The 1500 ms idle is the hover over Weather; event times run 0, 20, 40 and then 1600, in
        // step with the clock after the hover.
        idle(1500);
        touch(ws, MotionEvent.ACTION_UP, weather, 1600);
        idle(600);
        assertTrue(ws.folderOpened);
        assertEquals(2, ws.folderLayer.getItemCount());
        // Its list holds each member once.
        assertEquals(new java.util.HashSet<AppInfo>(ws.folderLayer.folderInfo.items).size(), ws.folderLayer.folderInfo.items.size());
        // The folder layer's first child must show a drawable, so member icons were loaded into
        // it.
        assertNotNull(((ImageView) ws.folderLayer.getChildAt(0)).getDrawable());
        assertTrue(ws.folderLayer.nameInput.isEnabled());

        ws.folderLayer.nameInput.setText("Talk");
        // Done on the name field commits the title; the idle lets that run before the stored rows
        // are polled.
        ws.folderLayer.nameInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(600);
        // The stored order puts the target app first and the dragged one second.
        assertEquals(Arrays.asList("Weather", "Notes"), storedMembers(ws, "Talk"));

        // Clearing the singletons and starting a new Launcher forces the home screen to rebuild
        // from what was stored.
        TestSupport.resetSingletons();
        ws = start();
        ItemView folder = find(ws, "Talk");
        // A 50 ms press and release is a plain tap, far short of the 1500 ms hold used above.
        touch(ws, MotionEvent.ACTION_DOWN, folder.getTouchRect(), 0);
        touch(ws, MotionEvent.ACTION_UP, folder.getTouchRect(), 50);
        idle(600);
        assertTrue(ws.folderOpened);
        assertEquals("Talk", ws.folderLayer.nameInput.getText().toString());
        for (ItemView member : ws.folderLayer.pageContainer.getItemList()) {
            assertNotNull(member.getAppInfo().title, member.icon);
        }
        // Pages hold 3x3 members.
        for (AppInfo app : AppLoader.getInstance().getAllApps().subList(0, 8)) {
            ws.folderLayer.addItem(new AppInfo(app));
        }
        // Two members plus eight added make ten: page 0 takes 9 and page 1 the one left, so 2
        // pages.
        assertEquals(2, ws.folderLayer.pageContainer.getTotalPages());
        assertEquals(9, ws.folderLayer.pageContainer.getPage(0).getItemCount());
    }
}
