package com.prilerex.xlauncher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syrorel.alauncher.view.ItemView;

/**
 * A received message, labelled with its text: writes back to its sender, the extra.
 */
public class SmsItem extends LauncherItem {

    public SmsItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + extra));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent);
    }
}
