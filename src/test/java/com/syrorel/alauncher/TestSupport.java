package com.syrorel.alauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: installs launchable apps on Robolectric's device and clears the app's singletons,
 * which Robolectric keeps between tests.
 */
public class TestSupport {

    public static void resetSingletons() throws Exception {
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
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo.nonLocalizedLabel = label;
        activity.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        activity.exported = true;
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }
}
