package com.prilerex.xlauncher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syrorel.alauncher.view.ItemView;

/**
 * A recent call, labelled with its number: opens the dialer with that number.
 */
public class CallLogItem extends LauncherItem {

    public CallLogItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + label));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent);
    }
}
