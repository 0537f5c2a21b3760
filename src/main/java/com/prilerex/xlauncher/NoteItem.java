package com.prilerex.xlauncher;

import android.content.Context;

import com.syrorel.alauncher.activity.EditIconActivity;
import com.syrorel.alauncher.view.ItemView;

/**
 * Opens the icon editor for the app.
 */
public class NoteItem extends LauncherItem {

    public NoteItem(Context context, ItemView view, int iconRes, String label, String extra) {
        super(context, view, iconRes, label, extra);
    }

    @Override
    public void perform() {
        EditIconActivity.launch(context, view);
    }
}
