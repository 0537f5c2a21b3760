package com.prilerex.xlauncher;

import android.content.Context;
import android.content.Intent;

import com.syrorel.alauncher.activity.WallpaperSettingActivity;
import com.syrorel.alauncher.view.ItemView;

/**
 * Opens the wallpaper settings.
 */
public class ShortcutItem extends LauncherItem {

    public ShortcutItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        Intent intent = new Intent(context, WallpaperSettingActivity.class);
        intent.putExtra("from3dtouch", true);
        context.startActivity(intent);
    }
}
