/*
 * Tests how the app loader places installed apps on a first run and on later runs. setUp installs
 * nine fake launcher apps. The first test checks fixed slots for known system apps, page -2 for
 * phone and messaging, page and position -1 for the rest, and one folder titled cat_im that holds
 * the two chat apps. The second saves edited positions and a hidden app, clears the singletons and
 * reloads, showing that stored placement is kept, the hidden app stays out and no folder comes
 * back. The helpers search the mixed list of AppInfo and FolderInfo that the loader returns.
 */
package com.syrorel.alauncher.model;

import android.content.Context;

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

@RunWith(RobolectricTestRunner.class)
public class AppLoaderTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        TestSupport.installApp("com.android.calculator2", "com.android.calculator2.Calculator", "Calculator");
        TestSupport.installApp("com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts");
        TestSupport.installApp("com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar");
        TestSupport.installApp("com.android.deskclock", "com.android.deskclock.DeskClock", "Clock");
        TestSupport.installApp("com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone");
        TestSupport.installApp("com.android.mms", "com.android.mms.ui.ConversationList", "Messages");
        TestSupport.installApp("com.whatsapp", "com.whatsapp.Main", "WhatsApp");
        TestSupport.installApp("org.telegram.messenger", "org.telegram.ui.LaunchActivity", "Telegram");
        TestSupport.installApp("com.example.notes", "com.example.notes.Notes", "Notes");
    }

    /**
     * Returns null when no top-level AppInfo has pkg; apps inside folders are not searched, which
     * the WhatsApp assertion relies on.
     */
    private static AppInfo app(List<Object> items, String pkg) {
        for (Object o : items) {
            if (o instanceof AppInfo && ((AppInfo) o).packageName.equals(pkg)) return (AppInfo) o;
        }
        return null;
    }

    private static List<FolderInfo> folders(List<Object> items) {
        List<FolderInfo> result = new ArrayList<FolderInfo>();
        for (Object o : items) {
            if (o instanceof FolderInfo) result.add((FolderInfo) o);
        }
        return result;
    }

    /**
     * Every placed app must also carry an icon, and the title prefixes each message so a failure
     * names the app.
     */
    private static void assertPlaced(AppInfo app, int page, int position, int type) {
        assertNotNull(app);
        assertEquals(app.title + " page", page, app.page);
        assertEquals(app.title + " position", position, app.position);
        assertEquals(app.title + " type", type, app.type);
        assertNotNull(app.title + " icon", app.icon);
    }

    @Test
    public void firstRunGivesSystemAppsTheirSlotsAndGroupsCategoryApps() {
        ArrayList<Object> items = AppLoader.getInstance().loadLauncherItems(context);

        assertPlaced(app(items, "com.android.calculator2"), 0, 0, 0);
        assertPlaced(app(items, "com.android.contacts"), 0, 1, 0);
        assertPlaced(app(items, "com.android.calendar"), 0, 2, AppInfo.TYPE_CALENDAR);
        assertPlaced(app(items, "com.android.deskclock"), 0, 4, AppInfo.TYPE_CLOCK);
        // The boost and home-setting entries are made by the loader itself rather than installed,
        // and they take slots 13 and 14 of page 0.
        assertPlaced(app(items, AppInfo.BOOST_ID), 0, 13, AppInfo.TYPE_BOOST);
        assertPlaced(app(items, AppInfo.HOME_SETTING_ID), 0, 14, AppInfo.TYPE_HOME_SETTING);
        assertPlaced(app(items, "com.android.dialer"), -2, 0, AppInfo.TYPE_DIALER);
        assertPlaced(app(items, "com.android.mms"), -2, 1, AppInfo.TYPE_MESSAGING);
        // An app with no known role is left unplaced at page -1, position -1.
        assertPlaced(app(items, "com.example.notes"), -1, -1, 0);

        List<FolderInfo> folders = folders(items);
        assertEquals(1, folders.size());
        FolderInfo chat = folders.get(0);
        assertEquals(context.getString(com.prilerex.xlauncher.R.string.cat_im), chat.title);
        assertEquals(2, chat.items.size());
        assertNotNull(chat.icon);
        // WhatsApp sits inside the folder, so it is absent from the top-level list.
        assertNull(app(items, "com.whatsapp"));

        // Search matches inside titles regardless of case: ALC finds only Calculator.
        List<AppInfo> found = AppLoader.getInstance().searchApps("ALC");
        assertEquals(1, found.size());
        assertEquals("Calculator", found.get(0).title);
        // An empty query returns apps but never the boost entry.
        for (AppInfo a : AppLoader.getInstance().searchApps("")) {
            assertTrue(a.type != AppInfo.TYPE_BOOST);
        }
    }

    @Test
    public void nextRunKeepsStoredPositionsAndLeavesHiddenAppsOut() throws Exception {
        ArrayList<Object> items = AppLoader.getInstance().loadLauncherItems(context);
        AppInfo calculator = app(items, "com.android.calculator2");
        // Calculator and notes move to page 1 so the reload can tell stored positions apart from
        // first-run defaults.
        calculator.page = 1;
        calculator.position = 2;
        AppInfo notes = app(items, "com.example.notes");
        notes.page = 1;
        notes.position = 0;
        // Every app is saved, so the reload finds a stored record for each one.
        for (Object o : items) {
            if (o instanceof AppInfo) AppInfo.saveAppInfo(context, (AppInfo) o);
        }
        HiddenAppStore.getInstance().add(app(items, "com.android.contacts"));
        // save persists the hidden set, which must survive the singleton reset below.
        HiddenAppStore.getInstance().save();

        // Clearing the singletons forces the next load to rebuild everything from storage.
        TestSupport.resetSingletons();
        ArrayList<Object> reloaded = AppLoader.getInstance().loadLauncherItems(context);

        assertPlaced(app(reloaded, "com.android.calculator2"), 1, 2, 0);
        assertPlaced(app(reloaded, "com.example.notes"), 1, 0, 0);
        assertPlaced(app(reloaded, "com.android.calendar"), 0, 2, AppInfo.TYPE_CALENDAR);
        assertNull(app(reloaded, "com.android.contacts"));
        // Only contacts was hidden, and the store reloads it as the single entry.
        assertEquals(1, HiddenAppStore.getInstance().getHiddenApps().size());
        assertTrue(folders(reloaded).isEmpty());
    }
}
