package com.prilerex.xlauncher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syrorel.alauncher.view.ItemView;

/**
 * A starred contact, labelled with the name: opens the dialer with the contact's number, the
 * extra.
 */
public class ContactItem extends LauncherItem {

    public ContactItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + extra));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent);
    }
}
