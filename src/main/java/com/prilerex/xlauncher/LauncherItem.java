package com.prilerex.xlauncher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.AppUsage;
import com.syrorel.alauncher.view.ItemView;

/**
 * An entry of the long-press menu of an icon. perform() runs once the menu has closed; the
 * context is the launcher's activity and the view is the icon the menu was opened on.
 */
public abstract class LauncherItem {
    protected Context context;
    protected ItemView view;
    public int iconRes;
    public String label;
    protected String extra;

    public LauncherItem(Context context, ItemView view, int iconRes, String label, String extra) {
        this.context = context;
        this.view = view;
        this.iconRes = iconRes;
        this.label = label;
        this.extra = extra;
    }

    public abstract void perform();

    /**
     * Starts the icon's own app and records its use.
     */
    protected void launchApp() {
        AppInfo info = view.getAppInfo();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(info.packageName, info.activityName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (start(intent)) {
            AppUsage.recordUsage(context, info.packageName, info.activityName);
        }
    }

    /**
     * Opens a phone number, a message address or a package page; false when nothing handles it.
     */
    protected boolean start(Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e("LauncherItem", "no activity for " + intent);
            return false;
        }
    }

    protected static Uri packageUri(AppInfo info) {
        return Uri.fromParts("package", info.packageName, null);
    }
}
