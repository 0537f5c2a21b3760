package com.prilerex.xlauncher;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import com.syrorel.alauncher.view.ItemView;

/**
 * Shows the alarms, or opens the clock app when no app shows them.
 */
public class AlarmItem extends LauncherItem {

    public AlarmItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!start(intent)) {
            launchApp();
        }
    }
}
