package com.prilerex.xlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Shrinks and blurs bitmaps for the blurred backgrounds of folders, the long-press menu and the
 * generated icon backdrops.
 */
public class BitmapScaler {

	private static final int BLUR_RADIUS = 8;

	/**
	 * A filtered copy of the bitmap at width by height.
	 */
	public static Bitmap scale(Bitmap src, int width, int height) {
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/**
	 * A blurred copy of the bitmap, its size multiplied by the factor.
	 */
	public static Bitmap scale(Bitmap src, Context context, float factor) {
		int width = Math.max(1, Math.round(src.getWidth() * factor));
		int height = Math.max(1, Math.round(src.getHeight() * factor));
		Bitmap bitmap = Bitmap.createScaledBitmap(src, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] buffer = new int[pixels.length];
		boxBlur(pixels, buffer, width, height, 1, width);
		boxBlur(buffer, pixels, height, width, width, 1);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public static Drawable createDrawable(Bitmap src, Context context, float factor) {
		return new BitmapDrawable(context.getResources(), scale(src, context, factor));
	}

	/**
	 * Averages each pixel with its neighbours along one direction: lines of length length, a step
	 * of step between pixels of a line and lineStep between lines.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
