/*
 * Runs as a program: main stores the screen name in a system property, runs this class's one test
 * through JUnit and exits with 0 or 1. The test installs the phone apps and builds the named
 * activity from the activity package, or the home screen by default. It waits for the home screen
 * to finish loading, then renders the window over a solid colour into a PNG under target/.
 */
package com.syrorel.alauncher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syrorel.alauncher.activity.Launcher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part for the launcher under Robolectric. It installs a few apps,
 * starts the home screen (or the activity named by the first argument), lets it load and writes a
 * picture of its window to target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherHost {

    public static void main(String[] args) {
        // JUnit creates the test instance itself, so a system property carries the argument to it.
        System.setProperty("launcher.start", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(LauncherHost.class);
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TestSupport.installPhoneApps();
        String name = System.getProperty("launcher.start", "");
        Class<? extends Activity> screen = name.isEmpty() ? Launcher.class
                : Class.forName("com.syrorel.alauncher.activity." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        if (activity instanceof Launcher) {
            TestSupport.finishLoading((Launcher) activity);
        }
        View window = activity.getWindow().getDecorView();
        // After setup the decor view has its laid-out size; a zero size would make createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The device shows the wallpaper behind the launcher's window.
        picture.eraseColor(0xFF35506B);
        window.draw(new Canvas(picture));
        File file = new File("target", (name.isEmpty() ? "Launcher" : name) + ".png");
        // The target directory must already exist, or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println(activity.getClass().getSimpleName() + " is up; its window: " + file.getAbsolutePath());
    }
}
