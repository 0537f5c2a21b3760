/*
 * Draws like an ImageView, but any RuntimeException thrown while drawing, such as one for a
 * recycled bitmap, is caught and its message logged, so that frame's image is simply not drawn.
 */
package com.syrorel.alauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * An ImageView that skips a frame instead of crashing when its bitmap was recycled meanwhile.
 */
public class SafeImageView extends ImageView {

	public SafeImageView(Context context) {
		super(context);
	}

	public SafeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (RuntimeException e) {
			Log.e("SafeImageView", "onDraw " + e.getMessage());
		}
	}
}
