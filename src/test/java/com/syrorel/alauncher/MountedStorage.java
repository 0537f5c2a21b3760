package com.syrorel.alauncher;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Mounts the device's shared storage before the application starts, as on a phone, so the
 * launcher's folders land in Robolectric's temporary storage.
 */
public class MountedStorage implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
