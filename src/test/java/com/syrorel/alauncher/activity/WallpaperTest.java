/*
 * Tests the two wallpaper screens. The settings screen lists the activities that handle
 * ACTION_SET_WALLPAPER and launches the one tapped. The detail screen applies a bundled drawable
 * through WallpaperManager, shows a success toast, and finishes when it is opened without a
 * picture extra. Both flows are followed through the intents recorded by the shadow application.
 */
package com.syrorel.alauncher.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.syrorel.alauncher.R;
import com.syrorel.alauncher.TestSupport;
import com.syrorel.alauncher.model.AppLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        shadowApp = shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingScreenListsWallpaperPickersAndLaunchesTheTappedOne() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName picker = new ComponentName("com.example.walls", "com.example.walls.Picker");
        // Registering a fake activity with an ACTION_SET_WALLPAPER filter makes it the only
        // handler the package manager reports, so the screen is expected to list exactly one
        // entry.
        pm.addActivityIfNotPresent(picker);
        pm.addIntentFilterForActivity(picker, new IntentFilter(Intent.ACTION_SET_WALLPAPER));

        // The home screen has loaded the apps before settings can be opened.
        AppLoader.getInstance().loadLauncherItems(RuntimeEnvironment.getApplication());
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        prefs.findViewById(R.id.setting_wallpaper).performClick();
        // The wallpaper screen is built from the intent that the settings row recorded.
        WallpaperSettingActivity screen = Robolectric.buildActivity(WallpaperSettingActivity.class,
                shadowApp.getNextStartedActivity()).setup().get();
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.wallpaper_app_container);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        // Tapping the single entry must launch the registered picker component.
        assertEquals(picker, shadowApp.getNextStartedActivity().getComponent());
    }

    @Test
    public void detailScreenSetsTheBundledWallpaperAndClosesWithoutIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailActivity.class);
        // The drawable id passed as PIC_RES_EXTRA is the picture the detail screen applies.
        intent.putExtra(WallpaperDetailActivity.PIC_RES_EXTRA, R.drawable.app_gallery);
        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.detail_wallpaper_apply).performClick();
        // The shadow keeps the bitmap set for the system flag; matching width and centre pixel
        // against a fresh decode of the same drawable shows that drawable was applied.
        Bitmap set = shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        Bitmap art = BitmapFactory.decodeResource(detail.getResources(), R.drawable.app_gallery);
        assertEquals(art.getWidth(), set.getWidth());
        assertEquals(art.getPixel(art.getWidth() / 2, art.getHeight() / 2), set.getPixel(set.getWidth() / 2, set.getHeight() / 2));
        assertEquals(detail.getString(R.string.wallpaper_set_success), ShadowToast.getTextOfLatestToast());

        // Without PIC_RES_EXTRA the screen has no picture and finishes during setup.
        assertTrue(Robolectric.buildActivity(WallpaperDetailActivity.class).setup().get().isFinishing());
    }
}
