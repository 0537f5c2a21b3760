/*
 * Lets the user reshape or replace the icon of one launcher item and save the result. launch
 * stores the target item view in a static field and starts the screen. onCreate then takes the
 * item's current icon as sourceBitmap, wires the views and three shape choices, and masks the
 * source into iconBitmap. Shape taps, the default-icon choice and a picked gallery image each set
 * or reuse sourceBitmap and redraw the mask into that same iconBitmap. Apply writes iconBitmap
 * back to the item view, its AppInfo record and a saved LauncherItem, then closes.
 */
package com.syrorel.alauncher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorel.alauncher.R;
import com.prilerex.xlauncher.DrawableLoader;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.StatisticsLogger;
import com.syrorel.alauncher.app.LaucherApplication;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.AppLoader;
import com.syrorel.alauncher.model.LauncherItem;
import com.syrorel.alauncher.view.ItemView;

import java.io.IOException;
import java.io.InputStream;

public class EditIconActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = EditIconActivity.class.getSimpleName();
	/**
	 * Static so that launch can hand the target over without the Intent; it must be set before
	 * onCreate, since loadCurrentIcon and bindViews read it. Without it the screen closes.
	 */
	private static ItemView editTarget;
	/**
	 * Masked icon that is saved on apply and shown after any change; it is created once in
	 * onCreate and afterwards redrawn in place.
	 */
	private Bitmap iconBitmap;
	/**
	 * Unmasked image the mask is applied to; replaced by the loader's default icon or by a picked
	 * image.
	 */
	private Bitmap sourceBitmap;
	private ImageView iconView;
	/**
	 * Kept so the chooser's option listeners can dismiss the dialog that opened them.
	 */
	private Dialog iconDialog;

	/**
	 * Indexed by shapeType, so shape types 0 to 2 map directly to slots; filled in bindViews.
	 */
	private ShapeHolder[] shapeItems = new ShapeHolder[3];
	/**
	 * Mask read by applyShapeMask; bindViews sets it to shape 0 before onCreate first masks, so it
	 * is set before any mask is drawn.
	 */
	private ShapeHolder selectedShape;

	View.OnClickListener shapeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the ShapeHolder attached to each shape container in bindViews.
			ShapeHolder holder = (ShapeHolder) v.getTag();
			if (holder != null) {
				selectShape(holder.shapeType);
				// iconBitmap already exists here, so the mask is redrawn into it and the return
				// value can be ignored.
				applyShapeMask(sourceBitmap, iconBitmap);
				iconView.setImageBitmap(iconBitmap);
				iconView.invalidate();
			}
		}
	};

	/**
	 * Stretches src to icon width by cell height in a newly created bitmap; the dst passed in is
	 * not drawn into, so callers must use the return value. A null src gives null. Both axes are
	 * stretched independently, so the source's aspect ratio is not kept.
	 */
	private Bitmap scaleBitmap(Bitmap src, Bitmap dst) {
		if (src == null)
			return null;
		int shapeWidth = ScreenLayoutConfig.getIconWidthScaled();
		int shapeHeight = ScreenLayoutConfig.getCellHeightScaled();

		dst = Bitmap.createBitmap(shapeWidth, shapeHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(dst);
		// Clears to fully transparent so areas the source leaves transparent stay transparent.
		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);

		Paint paint = new Paint();
		paint.setAlpha(255);
		paint.setAntiAlias(true);

		canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
				new Rect(0, 0, shapeWidth, shapeHeight), paint);

		return dst;
	}

	/**
	 * Logs a general shape-change event plus one per shape, then moves the check mark to the
	 * chosen shape. shapeType indexes shapeItems, so a value outside 0 to 2 throws.
	 */
	private void selectShape(int shapeType) {
		StatisticsLogger.logEvent("UMEVENT_CHANGE_APP_ICON_SHAPE");
		if (shapeType == 0) {
			StatisticsLogger.logEvent("UMEVENT_CHANGE_APP_ICON_SHAPE1");
		} else if (shapeType == 1) {
			StatisticsLogger.logEvent("UMEVENT_CHANGE_APP_ICON_SHAPE2");
		} else if (shapeType == 2) {
			StatisticsLogger.logEvent("UMEVENT_CHANGE_APP_ICON_SHAPE3");
		}
		// The old check is reset only when switching shapes, so reselecting the current shape
		// leaves it checked.
		if (selectedShape != null && selectedShape.shapeType != shapeType) {
			selectedShape.shapeIcon.setImageResource(R.drawable.ic_shape_unselected);
		}
		selectedShape = shapeItems[shapeType];
		selectedShape.shapeIcon.setImageResource(R.drawable.ic_shape_selected);
	}

	public static void launch(Context context, ItemView view) {
		editTarget = view;
		Intent intent = new Intent(context, EditIconActivity.class);
		context.startActivity(intent);
	}

	private Bitmap loadCurrentIcon() {
		// Uses the icon already held by the item's AppInfo and falls back to the loader's icon for
		// that app when none is set.
		Bitmap bitmap = editTarget.getAppInfo().icon;
		if (bitmap == null) {
			AppInfo info = editTarget.getAppInfo();
			bitmap = AppLoader.getInstance().getAppIcon(info);
		}
		return bitmap;
	}

	// Draws the source scaled to icon size, then clips it with the selected shape mask
	private Bitmap applyShapeMask(Bitmap src, Bitmap dst) {
		if (src == null)
			return null;
		// The mask resource must load as a BitmapDrawable, or the cast throws.
		Bitmap maskBitmap = ((BitmapDrawable) DrawableLoader.getDrawable(getResources(),
				selectedShape.iconResId,null)).getBitmap();
		int shapeWidth = ScreenLayoutConfig.getIconWidthScaled();
		int shapeHeight = ScreenLayoutConfig.getCellHeightScaled();
		// Reusing dst lets callers redraw the shared iconBitmap in place; only the first call,
		// from onCreate, creates it.
		if (dst == null) {
			dst = Bitmap.createBitmap(shapeWidth, shapeHeight,
					Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(dst);
		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);

		Paint paint = new Paint();
		paint.setAlpha(255);
		paint.setAntiAlias(true);

		canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
				new Rect(0, 0, shapeWidth, shapeHeight), paint);
		if (maskBitmap != null) {
			// DST_IN keeps the drawn source only where the mask is opaque: each result alpha is
			// the source alpha times the mask alpha over 255. A source pixel of alpha 255 under
			// mask alpha 128 ends near 128; under mask alpha 0 it becomes transparent.
			paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
			canvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(),
					maskBitmap.getHeight()), new Rect(0, 0, shapeWidth,
					shapeHeight), paint);
		}
		return dst;
	}

	private void loadSourceIcon() {
		Bitmap bitmap = loadCurrentIcon();
		if (bitmap == null) {
			finish();
		} else {
			sourceBitmap = Bitmap.createBitmap(bitmap);
		}
	}

	/**
	 * Connects the back, apply and preview buttons, shows the item title and its current unmasked
	 * icon, and builds the three shape choices. The preview only gets a click listener when an
	 * icon was found, so without one the source chooser cannot be opened.
	 */
	private void bindViews() {
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.edit_icon_apply).setOnClickListener(this);

		iconView = (ImageView) findViewById(R.id.icon);
		Bitmap bitmap = loadCurrentIcon();
		if (bitmap != null) {
			iconView.setImageBitmap(bitmap);
			iconView.setOnClickListener(this);
		}

		TextView title = (TextView) findViewById(R.id.edit_icon_title);
		title.setText(editTarget.getAppInfo().title);

		shapeItems[0] = new ShapeHolder(findViewById(R.id.shape_item_0),
				(ImageView) findViewById(R.id.shape_check_0),
				R.drawable.icon_shape_mask_0, 0);
		shapeItems[0].container.setTag(shapeItems[0]);
		shapeItems[0].container.setOnClickListener(shapeClickListener);
		// Shape 0 is preselected directly rather than through selectShape, so no event is logged
		// and its check image is not changed here.
		selectedShape = shapeItems[0];

		shapeItems[1] = new ShapeHolder(findViewById(R.id.shape_item_1),
				(ImageView) findViewById(R.id.shape_check_1),
				R.drawable.icon_shape_mask_1, 1);
		shapeItems[1].container.setTag(shapeItems[1]);
		shapeItems[1].container.setOnClickListener(shapeClickListener);

		shapeItems[2] = new ShapeHolder(findViewById(R.id.shape_item_2),
				(ImageView) findViewById(R.id.shape_check_2),
				R.drawable.icon_shape_mask_2, 2);
		shapeItems[2].container.setTag(shapeItems[2]);
		shapeItems[2].container.setOnClickListener(shapeClickListener);
	}

	/**
	 * Binds one shape choice: its tappable container, the check image, the mask drawable resource
	 * and its index in shapeItems.
	 */
	class ShapeHolder {
		View container;
		ImageView shapeIcon;
		int iconResId;
		int shapeType;

		public ShapeHolder(View container, ImageView icon, int iconResId,
				int shapeType) {
			super();
			this.container = container;
			this.shapeIcon = icon;
			this.iconResId = iconResId;
			this.shapeType = shapeType;

			// Sizes the choice to the same icon width and cell height as the masked icon; the
			// container must already have layout params from its parent layout, or this throws.
			ViewGroup.LayoutParams lp = this.container.getLayoutParams();
			lp.width = ScreenLayoutConfig.getIconWidthScaled();
			lp.height = ScreenLayoutConfig.getCellHeightScaled();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A process restarted by the system has lost the static target: there is nothing to edit.
		if (editTarget == null) {
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_icon);
		loadSourceIcon();
		bindViews();
		// Must run after bindViews, which sets selectedShape; iconBitmap is still null here, so
		// applyShapeMask creates it.
		iconBitmap = applyShapeMask(sourceBitmap, iconBitmap);
	}

	View.OnClickListener defaultIconListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			iconDialog.dismiss();
			// Drops any picked image and uses the loader's icon for the app as the new source.
			sourceBitmap = AppLoader
					.getInstance()
					.getAppIcon(editTarget.getAppInfo());
			applyShapeMask(sourceBitmap, iconBitmap);
			iconView.setImageBitmap(iconBitmap);
			iconView.invalidate();
		}
	};

	View.OnClickListener pickImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			iconDialog.dismiss();
			Intent i = new Intent();
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1; onActivityResult handles the result without checking the code.
			startActivityForResult(i, 1);
		}
	};

	/**
	 * The dialog is stored in iconDialog before it is shown, so either option listener can dismiss
	 * it; the cancel button just closes it.
	 */
	private void showIconChooser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_icon_source, null);
		dialogView.findViewById(R.id.icon_source_default).setOnClickListener(
				defaultIconListener);
		dialogView.findViewById(R.id.icon_source_gallery).setOnClickListener(
				pickImageListener);
		builder.setView(dialogView);
		builder.setTitle(R.string.change_icon_title);

		builder.setNegativeButton(getString(R.string.cancel), null);
		iconDialog = builder.create();
		iconDialog.show();
	}

	private void showNoImageError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		LayoutInflater inflater = LayoutInflater.from(this);
		builder.setMessage(R.string.icon_image_error);
		builder.setNegativeButton(R.string.ok, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancelled pick, leaves the icon unchanged.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			Log.e(TAG, "onActivityResult  uri=" + uri.toString());
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream in = cr.openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// A stream that is not a decodable image gives null, which shows the error dialog
				// and returns before the super call.
				if (bitmap == null) {
					showNoImageError();
					return;
				} else {
					// The picked image is scaled to icon size before masking; scaleBitmap returns
					// a new bitmap, so the assignment is what replaces the source.
					sourceBitmap = scaleBitmap(bitmap, sourceBitmap);
					applyShapeMask(sourceBitmap, iconBitmap);
					iconView.setImageBitmap(iconBitmap);
					iconView.invalidate();
				}
			} catch (IOException e) {
				// A read failure is only logged and the icon stays as it was.
				Log.e(TAG, "onActivityResult  e=" + e.getMessage());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back: {
			finish();
			break;
		}
		case R.id.edit_icon_apply: {
			// The same iconBitmap instance goes to the AppInfo, the item view and the saved
			// LauncherItem, which is keyed by package and activity name.
			editTarget.getAppInfo().icon = iconBitmap;
			editTarget.setIcon(iconBitmap);
			editTarget.redrawItem();
			AppInfo.upsertAppInfo(this, editTarget.getAppInfo());
			LauncherItem item = new LauncherItem();
			item.packageName = editTarget.getAppInfo().packageName;
			item.activityName = editTarget.getAppInfo().activityName;
			item.icon = this.iconBitmap;
			LauncherItem.save(LaucherApplication.getInstance(), item);
			
			StatisticsLogger.logEvent("3D_TOUCH_CHANG_APP_ICON_APPLY");
			finish();
			break;
		}
		case R.id.icon: {
			showIconChooser();
			break;
		}
		default: {
			break;
		}
		}

	}
}
