package com.prilerex.xlauncher;

import android.content.Context;
import android.content.Intent;

import com.syrorel.alauncher.view.ItemView;

/**
 * Asks the system to uninstall the app.
 */
public class AppItem extends LauncherItem {

    public AppItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        start(new Intent(Intent.ACTION_DELETE, packageUri(view.getAppInfo())));
    }
}
