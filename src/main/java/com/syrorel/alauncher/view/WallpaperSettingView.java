/*
 * Shows a themed wallpaper icon as a launcher item; a tap while the controller is idle opens the
 * wallpaper settings screen, notifies the controller and logs the click.
 */
package com.syrorel.alauncher.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.StatisticsLogger;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.activity.WallpaperSettingActivity;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.ThemeManager;

public class WallpaperSettingView extends ItemView
{
    private void initResources(Context context) {
        frameWidth = ScreenLayoutConfig.getIconWidthScaled();
        frameHeight = ScreenLayoutConfig.getCellHeightScaled();
        icon = ThemeManager.getInstance().getIcon(R.drawable.app_wallpaper);
        // Also stores the themed icon on the item's model, so the model and the view hold the same
        // drawable.
        appInfo.icon = icon;
    }

    public WallpaperSettingView(Context context, AppInfo appInfo) {
        super(context, appInfo);
        initResources(context);
    }

    @Override
    public void onItemClick(int x, int y) {
        // A tap while the controller is busy is dropped entirely: no screen opens, no touch is
        // reported and nothing is logged.
        if (!itemController.isBusy()) {
            Intent intent = new Intent();
            intent.setClass(hostContext, WallpaperSettingActivity.class);
            hostContext.startActivity(intent);
            // Apply the custom transition only when both animations are set
            if (enterAnim != 0 && exitAnim != 0) {
                ((Activity) hostContext).overridePendingTransition(enterAnim, exitAnim);
            }

            // The controller is told of the touch only after the settings screen has been started.
            itemController.onItemTouched(this);
            StatisticsLogger.logEvent("WALLPAPER_CLICK");
        }
    }
}
