/*
 * Checks the settings screen, where each row opens a SingleSelectActivity picker and the picked
 * position is stored as an int preference. On resume, the row's value text, the ACTION_RESET
 * broadcast and the application's reload flag must match a table of expectations. The rate and
 * update rows open a store listing, and restart sends a reset and finishes. The theme row appears
 * only after ThemeManager has read the installed themes. The fixed screen qualifier keeps the
 * layouts the same on every run, and pick is the shared path from a tap on a row to a stored
 * choice.
 */
package com.syrorel.alauncher.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.xlauncher.AppConstants;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.TestSupport;
import com.syrorel.alauncher.app.LaucherApplication;
import com.syrorel.alauncher.model.PrefUtil;
import com.syrorel.alauncher.model.ThemeManager;
import com.syrorel.alauncher.model.TransitionStyles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PreferenceActivityTest {

    private LaucherApplication app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // The typed application is kept for setNeedsReload and needsReload, and its shadow records
        // the broadcasts and started activities.
        app = LaucherApplication.getInstance();
        shadowApp = shadowOf(app);
    }

    private boolean resetSent() {
        for (Intent i : shadowApp.getBroadcastIntents()) {
            if (Launcher.ACTION_RESET.equals(i.getAction())) return true;
        }
        return false;
    }

    /** Taps a settings row, then row position in the picker it opens; returns the picker. */
    private SingleSelectActivity pick(PreferenceActivity prefs, int rowId, int position) {
        prefs.findViewById(rowId).performClick();
        // The click must have started the picker; building it from that same intent passes along
        // the row's extras.
        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(SingleSelectActivity.class.getName(), intent.getComponent().getClassName());
        SingleSelectActivity picker = Robolectric.buildActivity(SingleSelectActivity.class, intent).setup().get();
        // List rows exist only after the looper idles, and getChildAt(position) needs them, so
        // position must be a row that is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) picker.findViewById(R.id.list_view)).getChildAt(position).performClick();
        // A pick finishes the picker at once, so the caller must pause and resume the settings
        // screen to see the new value.
        assertTrue(picker.isFinishing());
        return picker;
    }

    @Test
    public void eachRowStoresThePickedValueAndShowsItOnReturn() {
        // Effect names come from string resources, so the expected text is read rather than
        // written out.
        String effect = TransitionStyles.getName(4);
        // The stored value is not always the position: the row picker stores 4 at position 0 and
        // the column pickers store 5 at position 1, while icon size, text size and the rest store
        // the position itself, such as 5 for XL.
        Object[][] rows = {
                // row, position picked, key, stored, value text view, text, ACTION_RESET, reload
                {R.id.setting_page_app_row, 0, AppConstants.prefPageAppRow, 4, R.id.setting_page_app_row_text, "4", true, true},
                {R.id.setting_page_app_column, 1, AppConstants.prefPageAppColumn, 5, R.id.setting_page_app_column_text, "5", true, true},
                {R.id.setting_dock_app_column, 1, AppConstants.prefDockAppColumn, 5, R.id.setting_dock_app_column_text, "5", true, true},
                {R.id.setting_icon_size, 5, AppConstants.prefIconSize, 5, R.id.setting_icon_size_text, "XL", true, false},
                {R.id.setting_text_size, 1, AppConstants.prefLabelSize, 1, R.id.setting_text_size_text, "XS", true, false},
                {R.id.setting_text_color, 1, AppConstants.prefTextColorValue, 1, R.id.setting_text_color_text, "Black", false, false},
                {R.id.setting_effect, 4, AppConstants.prefEffects, 4, R.id.setting_effect_text, effect, false, false},
                {R.id.setting_smart_boost, 2, AppConstants.prefSmartBoost, 2, R.id.setting_smart_boost_text, "Above 70%", false, false},
                {R.id.setting_ad_display, 1, AppConstants.prefAdDisplay, 1, R.id.setting_ad_display_text, "Hide", false, false},
                {R.id.setting_touch_hint, 1, AppConstants.prefTouch3dHint, 1, R.id.setting_touch_hint_text, "Off", false, false},
        };
        ActivityController<PreferenceActivity> controller = Robolectric.buildActivity(PreferenceActivity.class).setup();
        PreferenceActivity prefs = controller.get();
        // Defaults before any pick: five rows and icon size M.
        assertEquals("5", ((TextView) prefs.findViewById(R.id.setting_page_app_row_text)).getText().toString());
        assertEquals("M", ((TextView) prefs.findViewById(R.id.setting_icon_size_text)).getText().toString());
        for (Object[] row : rows) {
            String key = (String) row[2];
            // The reload flag and the broadcasts are cleared for each row, so one row's effects
            // don't leak into the next row's assertions.
            app.setNeedsReload(false);
            shadowApp.clearBroadcastIntents();
            pick(prefs, (Integer) row[0], (Integer) row[1]);
            // Resuming makes the settings screen reread the preferences into its value texts.
            controller.pause().resume();
            // Each message is the preference key, so a failure names the row.
            assertEquals(key, row[3], PrefUtil.getInt(app, key, -1));
            assertEquals(key, row[5], ((TextView) prefs.findViewById((Integer) row[4])).getText().toString());
            // Grid-shape rows both reset and mark a reload, icon and label size reset without a
            // reload, and the remaining rows do neither.
            assertEquals(key, row[6], resetSent());
            assertEquals(key, row[7], app.needsReload());
        }

        // Tapping the row already marked reports it too.
        shadowApp.clearBroadcastIntents();
        // Position 1 of text size is the XS the loop already stored, and picking it again still
        // sends a reset.
        pick(prefs, R.id.setting_text_size, 1);
        assertTrue(resetSent());
    }

    @Test
    public void rateAndUpdateOpenTheStoreListingAndRestartResets() {
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // Both rows must open the same listing, built from this application's package name.
        String listing = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        for (int row : new int[] {R.id.rate_app, R.id.setting_check_update}) {
            prefs.findViewById(row).performClick();
            Intent store = shadowApp.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(listing, store.getDataString());
        }
        prefs.findViewById(R.id.setting_restart_launcher).performClick();
        // Restart sends the reset broadcast and closes settings.
        assertTrue(resetSent());
        assertTrue(prefs.isFinishing());
    }

    @Test
    public void themeFromAssetsCanBeChosenAndApplied() throws Exception {
        // Theme loading reads external storage, so the permission is granted first; ThemeManager
        // then loads on another thread, polled up to 200 times at 50 ms, about ten seconds.
        shadowApp.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int i = 0; i < 200 && !ThemeManager.getInstance().isReady(); i++) {
            Thread.sleep(50);
        }
        assertTrue(ThemeManager.getInstance().isReady());
        // The first visit reads the installed themes; the row shows from the next one on.
        PreferenceActivity first = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        assertEquals(View.GONE, first.findViewById(R.id.setting_icon_style).getVisibility());
        ActivityController<PreferenceActivity> controller = Robolectric.buildActivity(PreferenceActivity.class).setup();
        PreferenceActivity prefs = controller.get();
        assertEquals(View.VISIBLE, prefs.findViewById(R.id.setting_icon_style).getVisibility());
        TextView style = (TextView) prefs.findViewById(R.id.setting_icon_style_text);
        // Before any pick, the row shows osName as the current style.
        assertEquals(AppConstants.osName, style.getText().toString());

        shadowApp.clearBroadcastIntents();
        pick(prefs, R.id.setting_icon_style, 1);
        controller.pause().resume();
        // Position 1 is plain.zip, displayed as Plain; it is stored under prefCurTheme and also
        // becomes ThemeManager's current theme.
        assertEquals("plain.zip", PrefUtil.getString(app, AppConstants.prefCurTheme, null));
        assertEquals("plain.zip", ThemeManager.getInstance().getCurrentTheme());
        assertEquals("Plain", style.getText().toString());
        assertTrue(resetSent());
    }
}
