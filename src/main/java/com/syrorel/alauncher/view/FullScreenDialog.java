/*
 * Dialog sized to the host Activity's content area, with translucent status and navigation bars
 * from KitKat on. Context must be an Activity, and the size is read at construction, so it is zero
 * if the content view has not been laid out yet.
 */
package com.syrorel.alauncher.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class FullScreenDialog extends Dialog {

	public FullScreenDialog(Context context, View contentView, int theme) {
		super(context,theme);

		setContentView(contentView);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		
		 View contentFrame = ((Activity)context).getWindow().findViewById(android.R.id.content);
			
		
		// Resize dialog
		params.height = contentFrame.getHeight();
		params.width = contentFrame.getWidth();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// Writes back the attributes object edited above, so the new width and height take effect.
		getWindow().setAttributes(params);

	
	}

}
