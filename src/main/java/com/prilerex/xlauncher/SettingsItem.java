package com.prilerex.xlauncher;

import android.content.Context;
import android.content.Intent;

import com.syrorel.alauncher.view.ItemView;

/**
 * Opens the system's details page of the app.
 */
public class SettingsItem extends LauncherItem {

    public SettingsItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri(view.getAppInfo()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent);
    }
}
