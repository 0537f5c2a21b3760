package com.prilerex.xlauncher;

import android.content.Context;
import android.content.Intent;

import com.syrorel.alauncher.activity.PreferenceActivity;
import com.syrorel.alauncher.view.ItemView;

/**
 * Opens the launcher's settings.
 */
public class MailTipItem extends LauncherItem {

    public MailTipItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        Intent intent = new Intent(context, PreferenceActivity.class);
        context.startActivity(intent);
    }
}
