/*
 * Robolectric tests of the long-press menu on home-screen tiles, run on a workspace started by
 * FolderTest.start with phone apps installed. The first test drives real touch events through the
 * workspace, reads the menu that appears, and clicks its Hide row. The second calls
 * LauncherItemBuilder.buildItems on a tile directly and performs each entry, reading the intent it
 * starts from the activity shadow. Rows and Refusing are registered as content providers under
 * several authorities, and that registration decides which tiles get extra entries. Singletons are
 * reset in setUp so that each test starts from fresh state.
 */
package com.syrorel.alauncher.view;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilerex.xlauncher.LauncherItem;
import com.prilerex.xlauncher.LauncherItemBuilder;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.TestSupport;
import com.syrorel.alauncher.activity.Launcher;
import com.syrorel.alauncher.model.HiddenAppStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The long-press menu: the entries each tile gets, and what each entry starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuTest {

    /** Stands in for the phone's SMS, call log, calendar and contacts providers: one row each. */
    public static class Rows extends ContentProvider {
        /**
         * Maps each column name to the single value every query returns. The same map serves every
         * authority that Rows is registered under, so the SMS, call-log, calendar and contacts
         * entries all read from this one row.
         */
        static final HashMap<String, String> ROW = new HashMap<String, String>();
        static {
            // Entries alternate between a column name and its value, and the loop below steps by
            // two. An odd-length array would read past its end.
            String[] pairs = {"_id", "1", "body", "See you", "address", "555-0101", "number", "555-0102",
                    "name", "Bob", "title", "Dentist", "display_name", "Ann", "data1", "555-0103"};
            for (int i = 0; i < pairs.length; i += 2) ROW.put(pairs[i], pairs[i + 1]);
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Without a projection, every known column is returned in HashMap iteration order.
            // With a projection, a column missing from ROW yields a null cell rather than an
            // error.
            String[] columns = projection != null ? projection : ROW.keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) row[i] = ROW.get(columns[i]);
            // Exactly one row is returned, whatever the uri, selection or sort order.
            cursor.addRow(row);
            return cursor;
        }
        /**
         * Writes return null or zero, so ROW never changes between queries.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A provider that refuses a caller without its permission. */
    public static class Refusing extends Rows {
        /**
         * Registering this provider under an authority makes every read of that authority fail, as
         * a provider does when the caller lacks permission.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            throw new SecurityException("Permission Denial");
        }
    }

    private WorkSpace ws;
    private Launcher launcher;

    @Before
    public void setUp() throws Exception {
        // Runs first, because the app installs and the workspace start that follow depend on state
        // held in singletons.
        TestSupport.resetSingletons();
        TestSupport.installPhoneApps();
        ws = FolderTest.start();
        // The workspace is hosted by the Launcher activity. The cast fails with ClassCastException
        // if it is hosted anywhere else.
        launcher = (Launcher) ws.getContext();
    }

    @Test
    public void longPressShowsTheAppsMenuAndHideTakesTheAppOffTheHomeScreen() throws Exception {
        // Copied so that layout changes after the press cannot move the point that the down and up
        // events use.
        Rect weather = new Rect(FolderTest.find(ws, "Weather").getTouchRect());
        FolderTest.touch(ws, MotionEvent.ACTION_DOWN, weather, 0);
        // The 1100 ms hold between down and up, matching the up event's time of 1100, makes this a
        // long press rather than a tap. The 600 ms idle afterwards lets the menu appear.
        FolderTest.idle(1100);
        FolderTest.touch(ws, MotionEvent.ACTION_UP, weather, 1100);
        FolderTest.idle(600);
        // The menu is taken to be the view added last to touch3DLayer.
        ViewGroup menu = (ViewGroup) ws.touch3DLayer.getChildAt(ws.touch3DLayer.getChildCount() - 1);
        ArrayList<String> rows = new ArrayList<String>();
        View hide = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) menu.getChildAt(i);
                // A LinearLayout row keeps its label at index 1, and any other ViewGroup row keeps
                // it at index 0. Children that are not ViewGroups are skipped entirely.
                rows.add(((TextView) row.getChildAt(row instanceof LinearLayout ? 1 : 0)).getText().toString());
                // The second labelled row is Hide app, because the first row carries the app's own
                // title, as the assertion below shows.
                if (rows.size() == 2) hide = row;
            }
        }
        assertEquals(Arrays.asList("Weather", "Hide app", "App info", "Uninstall", "Edit icon"), rows);

        hide.performClick();
        FolderTest.idle(800);
        assertFalse(ws.inTouch3DMode);
        assertTrue(HiddenAppStore.getInstance().isHidden("com.example.weather.Forecast"));
        // The reset broadcast is expected to be the first broadcast this test sends.
        assertEquals(Launcher.ACTION_RESET, shadowOf(launcher.getApplication()).getBroadcastIntents().get(0).getAction());
        TestSupport.finishLoading(launcher);
        // The workspace is looked up again after loading, rather than reusing ws, and the hidden
        // app must be absent from it.
        WorkSpace reloaded = (WorkSpace) launcher.findViewById(R.id.workspace);
        assertNull(FolderTest.find(reloaded, "Weather"));
    }

    /**
     * Searches the pages and then the dock, skipping folders, for the tile with this activity
     * name, and builds its menu entries without any touch. Throws AssertionError carrying the name
     * if no such tile exists.
     */
    private ArrayList<LauncherItem> entries(String activityName) {
        ArrayList<ItemView> tiles = ws.pageContainer.getItemList();
        tiles.addAll(ws.bottomBar.getItemList());
        for (ItemView tile : tiles) {
            if (!tile.isFolder() && activityName.equals(tile.getAppInfo().activityName)) {
                return LauncherItemBuilder.buildItems(launcher, tile);
            }
        }
        throw new AssertionError(activityName);
    }

    /**
     * ArrayList.toString gives the form "[a, b]". This is why callers compare against "[" plus
     * defaults, whose string already ends with the closing bracket.
     */
    private static String labels(ArrayList<LauncherItem> entries) {
        ArrayList<String> labels = new ArrayList<String>();
        for (LauncherItem entry : entries) labels.add(entry.label);
        return labels.toString();
    }

    /** Performs the entry and names the screen or the action and data it started. */
    private String run(LauncherItem entry) {
        entry.perform();
        // Pops the next started intent. If the entry started nothing, this returns null and the
        // next line throws NullPointerException.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Explicit intents are named by their component class, and implicit ones by action and
        // data. A missing data value prints as "null", as in the SHOW_ALARMS case.
        String started = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
        return intent.getBooleanExtra("from3dtouch", false) ? started + " from3dtouch" : started;
    }

    @Test
    public void eachTileGetsItsEntriesAndEachEntryStartsWhatItOffers() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants these reads before any provider is registered.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALENDAR);
        String defaults = "Hide app, App info, Uninstall, Edit icon]";
        // Without contacts or with SMS refused, these tiles keep their other entries.
        assertEquals("[" + defaults, labels(entries("com.android.contacts.activities.PeopleActivity")));
        // The loop below registers Rows under sms as well, and the later Messages check sees the
        // row. The later registration is therefore the one queried.
        Robolectric.setupContentProvider(Refusing.class, "sms");
        assertEquals("[Messages, " + defaults, labels(entries("com.android.mms.ui.ConversationList")));
        for (String authority : new String[] {"sms", "call_log", "com.android.calendar", "com.android.contacts"}) {
            Robolectric.setupContentProvider(Rows.class, authority);
        }

        // Hide app sits at index 0, so indexes 1 to 3 are App info, Uninstall and Edit icon.
        ArrayList<LauncherItem> entries = entries("com.example.weather.Forecast");
        assertEquals("[" + defaults, labels(entries));
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.example.weather", run(entries.get(1)));
        assertEquals("android.intent.action.DELETE package:com.example.weather", run(entries.get(2)));
        assertEquals("com.syrorel.alauncher.activity.EditIconActivity", run(entries.get(3)));

        entries = entries("com.android.dialer.DialtactsActivity");
        // The dialer entry is labelled with the "number" column and dials that same number.
        assertEquals("[555-0102, " + defaults, labels(entries));
        assertEquals("android.intent.action.DIAL tel:555-0102", run(entries.get(0)));

        entries = entries("com.android.mms.ui.ConversationList");
        // Messages opens the app itself. The second entry shows the "body" column and sends to the
        // "address" column.
        assertEquals("[Messages, See you, " + defaults, labels(entries));
        assertEquals("com.android.mms.ui.ConversationList", run(entries.get(0)));
        assertEquals("android.intent.action.SENDTO smsto:555-0101", run(entries.get(1)));

        entries = entries("com.android.contacts.activities.PeopleActivity");
        // The contacts entry is labelled with "display_name" but dials "data1".
        assertEquals("[Ann, " + defaults, labels(entries));
        assertEquals("android.intent.action.DIAL tel:555-0103", run(entries.get(0)));

        entries = entries("com.android.calendar.AllInOneActivity");
        // Calendar gets a fixed "Upcoming events" entry plus the "title" column, and both entries
        // open the calendar activity.
        assertEquals("[Upcoming events, Dentist, " + defaults, labels(entries));
        assertEquals("com.android.calendar.AllInOneActivity", run(entries.get(0)));
        assertEquals("com.android.calendar.AllInOneActivity", run(entries.get(1)));

        entries = entries("boost");
        // The boost and settings tiles get only their own entries, with none of the defaults.
        assertEquals("[Smart boost]", labels(entries));
        assertEquals("com.syrorel.alauncher.activity.SingleSelectActivity", run(entries.get(0)));

        entries = entries("home.setting");
        assertEquals("[Wallpaper, Hidden apps, Settings]", labels(entries));
        // Wallpaper and Hidden apps carry the from3dtouch extra; Settings does not.
        assertEquals("com.syrorel.alauncher.activity.WallpaperSettingActivity from3dtouch", run(entries.get(0)));
        assertEquals("com.syrorel.alauncher.activity.HiddenAppsActivity from3dtouch", run(entries.get(1)));
        assertEquals("com.syrorel.alauncher.activity.PreferenceActivity", run(entries.get(2)));

        entries = entries("com.android.deskclock.DeskClock");
        assertEquals("[Alarms, " + defaults, labels(entries));
        assertEquals("android.intent.action.SHOW_ALARMS null", run(entries.get(0)));
        // Where no app shows the alarms, the entry opens the clock.
        shadowOf(app).checkActivities(true);
        assertEquals("com.android.deskclock.DeskClock", run(entries.get(0)));
    }
}
