package com.prilerex.xlauncher;

import android.content.Context;

import com.syrorel.alauncher.view.ItemView;

/**
 * The header of the newest messages: opens the messaging app.
 */
public class SmsHeaderItem extends LauncherItem {

    public SmsHeaderItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        launchApp();
    }
}
