/*
 * Keeps a reduced copy of the current static wallpaper. updateWallpaper does its work on a new
 * thread. A live wallpaper clears the cached state. A new static wallpaper is cropped to the
 * screen's aspect, stretched to the full screen, given rounded corners and written back as the
 * system wallpaper. A screen-height slice of it, shrunk by getBlurRatio, is then stored in
 * wallpaperBitmap. The wallpaper fields are volatile because that thread writes them while callers
 * read them through getWallpaperDrawable and getWallpaperBitmap.
 */
package com.prilerex.xlauncher;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.reflect.Method;

public class WallpaperBlurHelper {
    String TAG = WallpaperBlurHelper.class.getSimpleName();

    volatile Drawable wallpaperDrawable;
    volatile boolean liveWallpaper;
    /**
     * new Handler() binds to the looper of the thread that creates this object, so the first
     * getInstance call must come from a thread with a Looper; the delayed runnable below runs on
     * that thread.
     */
    Handler handler = new Handler();

    static WallpaperBlurHelper instance;
    volatile Bitmap wallpaperBitmap;

    /**
     * Fills a black rounded rectangle, then draws the source with SRC_IN so only pixels inside
     * that shape survive. The corners outside the radius stay transparent in the new ARGB_8888
     * bitmap of the same size.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.BLACK;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * With a ratio of 0 the source comes back unchanged and uncropped. Otherwise the w by h region
     * at (x, y) is cut out and scaled, so 1080 by 1920 at 0.2 yields 216 by 384.
     */
    private Bitmap resizeBitmap(Bitmap src, int x, int y, int w, int h, Context context, float ratio) {
        Bitmap rb = src;
        int src_w = src.getWidth();
        int src_h = src.getHeight();

        Log.e("dbg", "getResizeBitmap  src_w=" + src_w + ", src_h=" + src_h + ", w=" + w + ", h=" + h);

        if (ratio != 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            rb = Bitmap.createBitmap(src, x, y, w, h, matrix, true);

            Log.e("dbg", "getResizeBitmap  rw=" + rb.getWidth() + ", rh=" + rb.getHeight());
        }
        return rb;
    }

    public static WallpaperBlurHelper getInstance() {
        if (null == instance) {
            instance = new WallpaperBlurHelper();
        }
        return instance;
    }


    private int getStatusBarHeight(Context context) {
        int result = -1;

        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        Log.e(TAG, "getStatusBarHeight  :" + result);

        return result;
    }

    private int getRealScreenHeight(Context context) {
        int ret = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        try {
            // Display.getRealMetrics is looked up by reflection; any failure prints the exception
            // and the method returns 0.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            ret = metrics.heightPixels;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public void updateWallpaper(final Context context) {
        new Thread() {
            @Override
            public void run() {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                // A non-null WallpaperInfo means a live wallpaper, which has no bitmap to copy, so
                // all cached state is cleared.
                if (wallpaperManager.getWallpaperInfo() != null) {
                    wallpaperDrawable = null;
                    liveWallpaper = true;
                    wallpaperBitmap = null;
                } else {
                    liveWallpaper = false;
                    final Drawable drawable = wallpaperManager.getDrawable();
                    // Processing runs when nothing is stored yet or when the wallpaper's bitmap
                    // object differs from the stored one. Both casts require the static wallpaper
                    // to be a BitmapDrawable.
                    if (wallpaperDrawable == null || ((BitmapDrawable) drawable).getBitmap() != ((BitmapDrawable) wallpaperDrawable).getBitmap()) {

                        DisplayMetrics metrics = new DisplayMetrics();
                        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                                .getDefaultDisplay().getMetrics(metrics);
                        int screen_w = metrics.widthPixels;
                        int screen_h = getScreenHeight(context);
                        int realScreenH = getRealScreenHeight(context);
                        int statusH = getStatusBarHeight(context);

                        Bitmap sourceBmp = ((BitmapDrawable) drawable).getBitmap();
                        int wall_w = sourceBmp.getWidth();
                        int wall_h = sourceBmp.getHeight();


                        Log.e("dbg", "wall_w=" + wall_w + ", wall_h=" + wall_h + ", screen_w=" + screen_w + ", screen_h=" + screen_h + ", statusH=" + statusH);

                        Bitmap drawBmp = Bitmap.createBitmap(screen_w, realScreenH, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(drawBmp);
                        // Width of the source strip that matches the screen's aspect at full
                        // wallpaper height. A 1920 px high wallpaper on a 1080 by 2340 screen
                        // gives 1920 * 1080 / 2340 = 886, so the left 886 columns are stretched
                        // over the whole screen.
                        int drawImgW = wall_h * screen_w / realScreenH;

                        Rect src = new Rect(0, 0, drawImgW, wall_h);
                        Rect dest = new Rect(0, 0, screen_w, realScreenH);

                        canvas.drawBitmap(sourceBmp, src, dest, new Paint());

                        wallpaperManager.suggestDesiredDimensions(screen_w, screen_h);

                        try {
                            wallpaperManager.setBitmap(roundCorners(drawBmp, 10f));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        // The system wallpaper's drawable is recorded one second after the bitmap
                        // is set, so a call inside that second still compares against the older
                        // value.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                                wallpaperDrawable = wallpaperManager.getDrawable();
                            }
                        }, 1000);

                        int appH = screen_h;
                        // Skips a third of the status bar height, then clamps so the slice fits: a
                        // 72 px bar gives 24, and the -1 returned for a missing dimension divides
                        // to 0.
                        int ty = statusH / 3;

                        if (ty + appH > drawBmp.getHeight()) {
                            ty = drawBmp.getHeight() - appH;
                        }

                        wallpaperBitmap = resizeBitmap(drawBmp, 0, ty, screen_w, screen_h, context, getBlurRatio());
                    }
                }
            }
        }.start();
    }


    /**
     * The stored copy is one fifth of the screen size in each direction.
     */
    public float getBlurRatio() {
        return 0.2f;
    }

    public BitmapDrawable getWallpaperDrawable(Context context) {
        BitmapDrawable ret = null;
        if (wallpaperBitmap != null) {
            Bitmap result;

            // Each call makes a new rounded bitmap from the stored copy. The method returns null
            // for a live wallpaper or before the first update finishes.
            result = roundCorners(BitmapScaler.scale(this.wallpaperBitmap, context, 1.0f), 10f);
            ret = new BitmapDrawable(context.getResources(), result);
        }
        return ret;
    }

    /**
     * Returns the stored bitmap itself, or null in the same cases as getWallpaperDrawable.
     */
    public Bitmap getWallpaperBitmap(){
        return wallpaperBitmap;
    }
}
