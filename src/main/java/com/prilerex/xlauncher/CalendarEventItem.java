package com.prilerex.xlauncher;

import android.content.Context;

import com.syrorel.alauncher.view.ItemView;

/**
 * An upcoming event: opens the calendar.
 */
public class CalendarEventItem extends LauncherItem {

    public CalendarEventItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        launchApp();
    }
}
