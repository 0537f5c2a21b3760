package com.prilerex.xlauncher;

import android.content.Context;

import com.syrorel.alauncher.view.ItemView;

/**
 * The header of the upcoming events: opens the calendar.
 */
public class CalendarTitleItem extends LauncherItem {

    public CalendarTitleItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        launchApp();
    }
}
