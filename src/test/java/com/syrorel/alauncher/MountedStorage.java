/*
 * Robolectric calls onSetupApplicationState before each test's application is created; it waits
 * for leftover worker threads, then marks external storage as mounted.
 */
package com.syrorel.alauncher;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Mounts the device's shared storage before the application starts, as on a phone, so the
 * launcher's folders land in Robolectric's temporary storage. It first lets the worker threads of
 * the test before finish, so they can't write into this test's database.
 */
public class MountedStorage implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            TestSupport.awaitWorkers();
        } catch (Exception e) {
            // Only an interrupt during the wait reaches this point, and it fails the setup.
            throw new RuntimeException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
