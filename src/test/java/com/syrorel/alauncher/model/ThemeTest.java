/*
 * Tests reading and using themes. readThemeFile reads a folder with JSON in Info.xml and view.xml,
 * unzipThemeFile extracts a zip into the theme directory, and a theme without a name is refused
 * with null. ThemeManager must apply a theme whose wallpapers fail to decode without an uncaught
 * exception on its worker threads. It must serve icons from the current theme's icons folder and
 * otherwise fall back to bundled art scaled to the icon cell. The write and png helpers build the
 * theme files on disk.
 */
package com.syrorel.alauncher.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.prilerex.xlauncher.R;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.StoragePaths;
import com.syrorel.alauncher.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Parent folders are made first so nested theme paths can be written directly.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    /**
     * Returns a solid 10×10 PNG, so any pixel read back tells which source an icon came from.
     */
    private static byte[] png(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void themeIsReadFromFolderAndZipAndRefusedWithoutName() throws Exception {
        File dir = new File(context.getCacheDir(), "plain");
        // Both files hold JSON despite the xml extension; view.xml fields map onto ThemeInfo, with
        // the colour kept as text and the gap as an int.
        write(new File(dir, "Info.xml"), "{\"name\":\"Plain\",\"version\":\"2\"}".getBytes("UTF-8"));
        write(new File(dir, "view.xml"), "{\"calendarDateColor\":\"#112233\",\"calendarGapH\":7}".getBytes("UTF-8"));
        ThemeInfo theme = ThemeInfo.readThemeFile(dir.getPath(), "plain");
        assertEquals("Plain", theme.themeName);
        assertEquals("2", theme.version);
        assertEquals("#112233", theme.calendarDateColor);
        assertEquals(7, theme.calendarGapH);

        File nameless = new File(context.getCacheDir(), "nameless");
        write(new File(nameless, "Info.xml"), "{\"version\":\"1\"}".getBytes("UTF-8"));
        // An Info.xml without a name makes readThemeFile return null.
        assertNull(ThemeInfo.readThemeFile(nameless.getPath(), "nameless"));

        File zip = new File(context.getCacheDir(), "zipped.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("Info.xml"));
        out.write("{\"name\":\"Zipped\"}".getBytes("UTF-8"));
        // icons/ gets a directory entry while screenshots/ gets none, so extraction has to create
        // parent folders for entries by itself.
        out.putNextEntry(new ZipEntry("icons/"));
        out.putNextEntry(new ZipEntry("icons/app_calculator.png"));
        out.write(png(Color.GREEN));
        // A folder may come without an entry of its own.
        out.putNextEntry(new ZipEntry("screenshots/home.png"));
        out.write(png(Color.BLUE));
        out.close();
        // The zip is extracted into a theme directory named after the zip file, and its single
        // screenshot is listed.
        ThemeInfo zipped = ThemeInfo.unzipThemeFile(zip.getPath(), "zipped.zip");
        assertEquals("Zipped", zipped.themeName);
        assertEquals(new File(StoragePaths.getThemeDirPath(), "zipped.zip").getPath(), zipped.themeDir);
        assertEquals(1, zipped.screenshotList.size());
    }

    @Test
    public void themeWithAnUnreadableWallpaperIsAppliedWithoutIt() throws Exception {
        // Granted so ThemeManager may read the external theme directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File(StoragePaths.getThemeDirPath(), "broken");
        write(new File(dir, "Info.xml"), "{\"name\":\"Broken\"}".getBytes("UTF-8"));
        for (String name : new String[] {"wallpaper1.jpg", "wallpaper2.jpg", "wallpaper3.jpg"}) {
            // Each wallpaper file holds plain text, so decoding it fails.
            write(new File(dir, name), "not an image".getBytes("UTF-8"));
        }
        ThemeManager.getInstance().loadInstalledThemes();
        // Failures on worker threads reach only the default handler, so it is swapped to collect
        // them and restored in finally even if an assertion throws.
        final ArrayList<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) { crashes.add(e); }
        });
        try {
            assertTrue(ThemeManager.getInstance().applyTheme(context, "broken"));
            // Waits for the apply work to finish before crashes is read.
            TestSupport.awaitWorkers();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // Comparing the list's text puts any crash into the failure message.
        assertEquals("[]", crashes.toString());
        assertEquals("broken", ThemeManager.getInstance().getCurrentTheme());
    }

    @Test
    public void iconComesFromCurrentThemeElseFromBundledArt() throws Exception {
        // Icons are scaled to the icon width by the cell height taken from ScreenLayoutConfig.
        int width = ScreenLayoutConfig.getIconWidthScaled();
        int height = ScreenLayoutConfig.getCellHeightScaled();
        // With no theme set, the icon comes from the bundled drawable, scaled, and its centre
        // pixel matches a direct decode of it.
        Bitmap bundled = ThemeManager.getInstance().getIcon(0x7f020056);
        assertEquals(width, bundled.getWidth());
        assertEquals(height, bundled.getHeight());
        Bitmap art = BitmapFactory.decodeResource(context.getResources(), 0x7f020056);
        assertEquals(art.getPixel(art.getWidth() / 2, art.getHeight() / 2), bundled.getPixel(width / 2, height / 2));

        // A green icon file in the theme now set as current replaces the bundled art for the same
        // id.
        write(new File(StoragePaths.getThemeDirPath(), "green/icons/app_calculator.png"), png(Color.GREEN));
        ThemeManager.getInstance().setCurrentTheme("green");
        Bitmap themed = ThemeManager.getInstance().getIcon(0x7f020056);
        assertEquals(width, themed.getWidth());
        assertEquals(Color.GREEN, themed.getPixel(width / 2, height / 2));
        // The second id has no file in the green theme, so it falls back to its bundled drawable.
        Bitmap gallery = BitmapFactory.decodeResource(context.getResources(), 0x7f020060);
        assertEquals(gallery.getPixel(gallery.getWidth() / 2, gallery.getHeight() / 2),
                ThemeManager.getInstance().getIcon(0x7f020060).getPixel(width / 2, height / 2));
    }

    @Test
    public void effectNamesComeFromStrings() {
        // Six effects, each named from a string resource and indexed by the INDEX_ constants.
        String[] names = TransitionStyles.getNames();
        assertEquals(6, names.length);
        assertEquals(context.getString(R.string.rotate), names[TransitionStyles.INDEX_ROTATE]);
        assertEquals(context.getString(R.string.cube), TransitionStyles.getName(TransitionStyles.INDEX_CUBE));
        assertEquals(context.getString(R.string.default_effect), TransitionStyles.getName(TransitionStyles.INDEX_NONE));
        assertNotNull(TransitionStyles.getIconIds());
    }
}
