/*
 * Static helpers shared by the tests. Reflection clears named static singleton fields so that the
 * app's code finds them unset. ShadowPackageManager registrations make packages with MAIN/LAUNCHER
 * activities visible to queries. Two waiting loops let background work settle: one pumps the main
 * looper until Launcher's loading flag drops, and one polls for live threads with default thread
 * names.
 */
package com.syrorel.alauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.syrorel.alauncher.activity.Launcher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: installs launchable apps on Robolectric's device and clears the app's singletons,
 * which Robolectric keeps between tests.
 */
public class TestSupport {

    public static void resetSingletons() throws Exception {
        // Each pair is a class name and one of its static fields. Class.forName fails if a class
        // is renamed, and set(null, null) needs the field to be static.
        String[][] fields = {
                {"com.syrorel.alauncher.model.AppLoader", "instance"},
                {"com.syrorel.alauncher.model.HiddenAppStore", "instance"},
                {"com.syrorel.alauncher.model.NotificationFilter", "instance"},
                {"com.syrorel.alauncher.model.BadgeStore", "instance"},
                {"com.syrorel.alauncher.model.ThemeManager", "instance"},
                {"com.prilerex.xlauncher.WallpaperBlurHelper", "instance"},
        };
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Installs a package with one launcher activity, labelled label. */
    public static void installApp(String pkg, String cls, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(pkg, cls);
        // Returns the existing ActivityInfo when the component is already registered, so
        // installing twice relabels the activity instead of adding a second one.
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo.nonLocalizedLabel = label;
        activity.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        activity.exported = true;
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter is what makes the activity show up in launcher-intent queries.
        pm.addIntentFilterForActivity(component, filter);
    }

    /** The apps of a plain phone: the system apps the launcher places, and a few others. */
    public static void installPhoneApps() {
        installApp("com.android.calculator2", "com.android.calculator2.Calculator", "Calculator");
        installApp("com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts");
        installApp("com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar");
        installApp("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", "Gallery");
        installApp("com.android.deskclock", "com.android.deskclock.DeskClock", "Clock");
        installApp("com.android.email", "com.android.email.activity.Welcome", "Email");
        installApp("com.android.settings", "com.android.settings.Settings", "Settings");
        installApp("com.android.music", "com.android.music.MusicBrowserActivity", "Music");
        installApp("com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone");
        installApp("com.android.mms", "com.android.mms.ui.ConversationList", "Messages");
        installApp("com.android.browser", "com.android.browser.BrowserActivity", "Browser");
        installApp("com.android.camera", "com.android.camera.Camera", "Camera");
        installApp("com.whatsapp", "com.whatsapp.Main", "WhatsApp");
        installApp("org.telegram.messenger", "org.telegram.ui.LaunchActivity", "Telegram");
        installApp("com.example.notes", "com.example.notes.Notes", "Notes");
        installApp("com.example.weather", "com.example.weather.Forecast", "Weather");
    }

    /** Lets the launcher's loading thread finish and its items reach the home screen. */
    public static void finishLoading(Launcher launcher) throws Exception {
        Field loading = Launcher.class.getDeclaredField("loading");
        loading.setAccessible(true);
        // The loop always runs at least once (i == 0), even if loading is already false. It then
        // runs until loading clears or 1000 rounds of 20 ms, about 20 s, have passed; each round
        // lets the main looper run what the loader posted.
        for (int i = 0; i < 1000 && (loading.getBoolean(launcher) || i == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Then advances the looper clock half a second so that delayed posts run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits for the app's own worker threads, such as the one that stores item positions. */
    public static void awaitWorkers() throws Exception {
        // Gives up silently after 300 checks 10 ms apart, about 3 s plus the time spent scanning
        // threads.
        for (int i = 0; i < 300; i++) {
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // "Thread-N" is the default name of a Thread created without a name, so this
                // counts every such thread, whatever started it.
                busy |= thread.isAlive() && thread.getName().matches("Thread-\\d+");
            }
            if (!busy) return;
            Thread.sleep(10);
        }
    }
}
