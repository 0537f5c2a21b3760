package com.prilerex.xlauncher;

import android.content.Context;
import android.content.Intent;

import com.syrorel.alauncher.activity.Launcher;
import com.syrorel.alauncher.model.HiddenAppStore;
import com.syrorel.alauncher.view.ItemView;

/**
 * Hides the app from the home screen.
 */
public class WeatherItem extends LauncherItem {

    public WeatherItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        HiddenAppStore.getInstance().add(view.getAppInfo());
        HiddenAppStore.getInstance().save();
        context.sendBroadcast(new Intent(Launcher.ACTION_RESET));
    }
}
