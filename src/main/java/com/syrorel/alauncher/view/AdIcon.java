/*
 * A plain ImageView subclass with the two usual constructors, so it can be made in code or
 * inflated from a layout.
 */
package com.syrorel.alauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The icon of a recent app on the search page, or of the ad that may take its cell.
 */
public class AdIcon extends ImageView {

	public AdIcon(Context context) {
		super(context);
	}

	public AdIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
