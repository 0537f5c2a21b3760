package com.prilerex.xlauncher;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class DrawableLoader {

	/**
	 * Throws Resources.NotFoundException for an unknown id.
	 */
	public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
		if (Build.VERSION.SDK_INT >= 21) {
			return res.getDrawable(id, theme);
		}
		return res.getDrawable(id);
	}
}
