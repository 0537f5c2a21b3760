/*
 * Shows one drawable resource full-screen and sets it as the system wallpaper when the apply
 * button is tapped. The resource id comes from the PIC_RES_EXTRA int extra, and a missing extra
 * reads as 0, which finishes the activity during onCreate. A tap runs applyWallpaper, and only
 * when it returns true does onClick log an event and show a success toast. An IOException from the
 * wallpaper service is printed and leaves the screen unchanged.
 */
package com.syrorel.alauncher.activity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syrorel.alauncher.R;
import com.prilerex.xlauncher.ActivityTracker;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.StatisticsLogger;

import java.io.IOException;

public class WallpaperDetailActivity extends BaseActivity implements View.OnClickListener{
    ImageView imageView;

    Handler handler = new Handler();

    /**
     * Intent extra key under which callers pass the drawable resource id to show and apply.
     */
    public static String PIC_RES_EXTRA = "pic_res";

    int picResId;

    ProgressBar progressBar;

    private void initViews() {
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);

        findViewById(R.id.detail_wallpaper_apply).setOnClickListener(this);

        imageView = (ImageView)findViewById(R.id.detail_image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 0 is the default for a missing extra; the early return skips loading an image the
        // activity is already closing on.
        picResId = getIntent().getIntExtra(PIC_RES_EXTRA, 0);
        if(picResId == 0) {
            finish();
            return;
        }
        imageView.setImageResource(picResId);
    }
    /**
     * Returns true when picResId is 0 even though nothing was set. The resource must decode to a
     * BitmapDrawable, or the cast throws ClassCastException. Suggesting the screen size first asks
     * the wallpaper manager to size the wallpaper to one screen before the bitmap is written.
     */
    private boolean applyWallpaper() {
        if(picResId != 0) {
            final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            Drawable drawable = (getResources().getDrawable(picResId));
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            try {
                wallpaperManager.suggestDesiredDimensions(ScreenLayoutConfig.getScreenWidth(), ScreenLayoutConfig.getScreenHeight());
                wallpaperManager.setBitmap(bitmap);
            } catch (IOException e) {
                // A failure is printed, and the caller shows no success for it.
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wallpaper_detail);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.detail_wallpaper_apply) {
            if(picResId == 0) {
                return;
            }
            if(!applyWallpaper()) {
                return;
            }
            // The event and toast happen only after applyWallpaper returned true.
            StatisticsLogger.logEvent("WALLPAPER_INTERNAL_SET");
            Toast toast = Toast.makeText(this, R.string.wallpaper_set_success, 2000);
            toast.show();
        }
    }
}
