/*
 * Shows wallpaper previews in a grid and opens a detail screen for the one tapped. populateGrid
 * gives every cell a size derived from the first preview's aspect ratio and tags each preview with
 * the wallpaper id at the same index. The click listener passes that id as an extra to
 * WallpaperDetailActivity. Back and the title button both close the screen with the close
 * animation.
 */
package com.syrorel.alauncher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.prilerex.xlauncher.ActivityTracker;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.StatisticsLogger;
import com.syrorel.alauncher.R;

public class FeaturedWallpaperActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = FeaturedWallpaperActivity.class
			.getSimpleName();
	private GridLayout gridLayout;
	/**
	 * Parallel to previewResIds: entry i is the wallpaper opened from preview i, so it must be at
	 * least as long.
	 */
	private int[] wallpaperIds = {};
	private int[] previewResIds = {};
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_featured_wallpaper);
		initViews();
	}

	private void initViews() {
		inflater = LayoutInflater.from(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		gridLayout = (GridLayout) findViewById(R.id.featured_wallpaper_grid);
		populateGrid();
	}

	private void populateGrid() {
		gridLayout.removeAllViews();
		// The cell size is measured from the first preview, so there must be one
		if (previewResIds.length == 0) {
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(
				previewResIds[0])).getBitmap();
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// Integer division: a 1080 pixel wide screen with 3 columns gives 360 wide cells, and a
		// 300x500 preview then gives 500*360/300 = 600 high cells; multiplying before dividing
		// keeps precision.
		int cellWidth = ScreenLayoutConfig.getScreenWidth()
				/ gridLayout.getColumnCount();
		int cellHeight = bitmapHeight * cellWidth / bitmapWidth;
		for (int i = 0; i < previewResIds.length; i++) {
			View viewCell = inflater.inflate(R.layout.item_featured_wallpaper,
					null);
			int res = previewResIds[i];
			ImageView previewView = (ImageView) viewCell
					.findViewById(R.id.featured_wallpaper_image);
			previewView.setImageResource(res);
			previewView.setTag(wallpaperIds[i]);
			previewView.setOnClickListener(previewClickListener);
			// Every cell gets the same width and height, both taken from the first preview.
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(
					cellWidth, cellHeight));
			gridLayout.addView(viewCell, lp);
		}
	}

	View.OnClickListener previewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the wallpaper id set in populateGrid, not the preview resource.
			int wallpaperId = (Integer) v.getTag();
			StatisticsLogger
					.logEvent("WALLPAPER_INTERNAL_PREVIEW");
			Intent intent = new Intent(FeaturedWallpaperActivity.this,
					WallpaperDetailActivity.class);
			intent.putExtra(WallpaperDetailActivity.PIC_RES_EXTRA,
					wallpaperId);
			startActivity(intent);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to ActivityTracker.
		ActivityTracker.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			break;
		}

	}
}
