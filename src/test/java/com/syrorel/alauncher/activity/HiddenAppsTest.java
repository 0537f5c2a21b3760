/*
 * Drives the hidden-apps flow end to end under Robolectric: settings opens the hidden-apps screen,
 * that screen opens a picker where a checkbox hides an app, and the app is then removed again from
 * the hidden list. setUp clears the singletons, installs two fake apps and loads the launcher
 * items before any activity starts, because the picker lists what the loader found. Each activity
 * is built from the intent the previous click recorded, so every click must be followed by
 * getNextStartedActivity in the same order. ACTION_RESET broadcasts recorded by the shadow
 * application show when the launcher is asked to reset.
 */
package com.syrorel.alauncher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.syrorel.alauncher.R;
import com.syrorel.alauncher.TestSupport;
import com.syrorel.alauncher.model.AppLoader;
import com.syrorel.alauncher.model.HiddenAppStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsTest {

    private Context context;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        // Singletons live on between tests in the same JVM, so they are cleared before apps are
        // installed and loaded.
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        TestSupport.installApp("com.example.notes", "com.example.notes.Notes", "Notes");
        TestSupport.installApp("com.example.maps", "com.example.maps.Maps", "Maps");
        AppLoader.getInstance().loadLauncherItems(context);
    }

    /** The list row showing label, laid out. */
    private static View row(ListView list, String label) {
        // Idling the main looper lets the adapter lay out its rows; without it getChildCount can
        // be zero and every lookup returns null.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows come from two layouts, the picker's with text1 and the hidden-apps screen's
            // with hidden_app_label, so both ids are tried; an id a row lacks gives null and is
            // skipped.
            for (int id : new int[] {R.id.text1, R.id.hidden_app_label}) {
                TextView text = (TextView) row.findViewById(id);
                if (text != null && label.contentEquals(text.getText())) return row;
            }
        }
        return null;
    }

    /**
     * True once any ACTION_RESET broadcast has been recorded since the last clearBroadcastIntents.
     */
    private boolean resetSent() {
        for (Intent i : shadowApp.getBroadcastIntents()) {
            if (Launcher.ACTION_RESET.equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void appHiddenInSelectScreenIsListedAndUnhiddenInHiddenApps() throws Exception {
        Robolectric.buildActivity(PreferenceActivity.class).setup().get()
                .findViewById(R.id.setting_hidden_apps).performClick();
        ActivityController<HiddenAppsActivity> hidden =
                Robolectric.buildActivity(HiddenAppsActivity.class, shadowApp.getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is hidden yet, so the empty-state view is the one shown.
        assertEquals(View.VISIBLE, hidden.get().findViewById(R.id.hidden_apps_empty).getVisibility());

        hidden.get().findViewById(R.id.hidden_apps_add).performClick();
        ActivityController<SelectHiddenAppActivity> select =
                Robolectric.buildActivity(SelectHiddenAppActivity.class, shadowApp.getNextStartedActivity()).setup();
        ListView apps = (ListView) select.get().findViewById(R.id.list_view);
        // The launcher's own settings entry is never offered for hiding, so no row carries its
        // label.
        assertNull(row(apps, context.getString(R.string.setting)));
        ((CheckBox) row(apps, "Notes").findViewById(R.id.checkbox)).performClick();
        assertTrue(HiddenAppStore.getInstance().isHidden("com.example.notes.Notes"));
        // Checking the box stores the change at once, but the reset broadcast waits until the
        // picker is torn down.
        assertFalse(resetSent());
        select.pause().stop().destroy();
        assertTrue(resetSent());

        // Cleared so the next resetSent reports only what the removal below sends.
        shadowApp.clearBroadcastIntents();
        // Pausing and resuming makes the hidden-apps screen reread the store into its list.
        hidden.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) hidden.get().findViewById(R.id.hidden_apps_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, hidden.get().findViewById(R.id.hidden_apps_empty).getVisibility());
        row(list, "Notes").findViewById(R.id.hidden_app_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        hidden.pause().stop().destroy();
        assertTrue(resetSent());

        // Reloading the singletons from storage shows the removal was persisted, not only held in
        // memory.
        TestSupport.resetSingletons();
        assertFalse(HiddenAppStore.getInstance().isHidden("com.example.notes.Notes"));
    }
}
