package com.prilerex.xlauncher;

import android.content.Context;
import android.content.Intent;

import com.syrorel.alauncher.activity.HiddenAppsActivity;
import com.syrorel.alauncher.view.ItemView;

/**
 * Opens the hidden apps.
 */
public class MessageTipItem extends LauncherItem {

    public MessageTipItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        Intent intent = new Intent(context, HiddenAppsActivity.class);
        intent.putExtra("from3dtouch", true);
        context.startActivity(intent);
    }
}
