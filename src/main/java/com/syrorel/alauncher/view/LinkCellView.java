/*
 * Shows the theme's settings icon on an item tile and, when clicked while the item controller
 * isn't busy, starts PreferenceActivity, applies the tile's transition animations if both are set,
 * and then reports the touch to the controller.
 */
package com.syrorel.alauncher.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syrorel.alauncher.R;
import com.syrorel.alauncher.activity.PreferenceActivity;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.ThemeManager;

/**
 * The home-setting tile: opens this launcher's settings screen.
 */
public class LinkCellView extends ItemView
{
    public LinkCellView(Context context, AppInfo appInfo) {
        super(context, appInfo);
        icon = ThemeManager.getInstance().getIcon(R.drawable.home_setting);
        appInfo.icon = icon;
    }

    @Override
    public void onItemClick(int x, int y) {
        if (!itemController.isBusy()) {
            Intent intent = new Intent(hostContext, PreferenceActivity.class);
            hostContext.startActivity(intent);
            // A zero for either animation keeps the default transition.
            if (enterAnim != 0 && exitAnim != 0) {
                ((Activity) hostContext).overridePendingTransition(enterAnim, exitAnim);
            }
            itemController.onItemTouched(this);
        }
    }
}
