/*
 * Shows a themed menu of actions for one launcher cell over a full-size background image, then
 * takes it down again. showLayer copies the cell and builds the item list, and a Handler loop then
 * raises the image's alpha in steps of 10 every 5 ms. At full opacity, popWindow places the menu
 * beside the cell and scales it up out of the cell's centre. hideLayer runs the same steps in
 * reverse: it shrinks the menu back, fades the image down, removes every child except the image,
 * clears the workspace's 3D-touch mode and notifies the callback. While inAnimate is set, both
 * showLayer and hideLayer ignore calls.
 */
package com.syrorel.alauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilerex.xlauncher.AppConstants;
import com.prilerex.xlauncher.LauncherItem;
import com.prilerex.xlauncher.LauncherItemBuilder;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.prilerex.xlauncher.StatisticsLogger;
import com.syrorel.alauncher.R;
import com.syrorel.alauncher.model.PrefUtil;
import com.syrorel.alauncher.model.ThemeManager;

import java.util.ArrayList;

/**
 * 3D touch panel layer
 */
public class Touch3DLayer extends RelativeLayout {
	
	/**
	 * Copy of the pressed ItemView made in showLayer. Its touch rect anchors the menu position and
	 * the zoom origin, and dispatchDraw paints it above all children.
	 */
	private  ItemView cell;
	private final String packageKey = "package";
	private boolean itemCellVisible;
	/**
	 * Fade counter. Fade-in ticks at 0, 10, …, 250 and stops at 260; fade-out counts down from 260
	 * to 0, so each direction takes 26 ticks, at least 130 ms at 5 ms per tick.
	 */
	private int alphaLevel = 0;
	private LauncherCallbacks workspace;
	private ArrayList<LauncherItem> menuItems = new ArrayList<LauncherItem>();
	private String title = null;
	private boolean showTitle = true;
	private LinearLayout menuLayout;
	private boolean altTheme = false;
	private ImageView backgroundImage;
	/**
	 * Assigned only in hideLayer. The onPopped that follows a show therefore goes to the callback
	 * from the latest hideLayer, or to nothing if there was none.
	 */
	LayerCallback callback;
	/**
	 * True from the first fade-in tick until the zoom-in ends, and from the start of the zoom-out
	 * until the fade-out ends.
	 */
	boolean inAnimate;
	private DrawFilter drawFilter;
	/**
	 * The original ItemView. Menu items are built from it, while the copy in cell supplies
	 * geometry and the title.
	 */
	private ItemView sourceCell; 
	private final int msgFadeIn = 1, msgPopDone = 2, msgReset = 3, msgFadeOut = 20;
	
	/**
	 * A Handler created without a looper binds to the constructing thread's looper, so fade ticks
	 * and callbacks run one at a time on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == msgFadeIn) {
				if (alphaLevel < 255) {
					
					// Set on every tick, so the flag covers the whole fade-in and not just the
					// zoom that follows it.
					inAnimate = true;
					float alpha = alphaLevel / 255.0f;
					backgroundImage.setAlpha(alpha);
					alphaLevel += 10;
					handler.sendEmptyMessageDelayed(msgFadeIn, 5);
				} else {
					backgroundImage.setAlpha(1f);
					popWindow();
				}
			} else if (msg.what == msgFadeOut) {
				if (alphaLevel > 0) {
					float alpha = alphaLevel / 255.0f;
					backgroundImage.setAlpha(alpha);
					alphaLevel -= 10;
					handler.sendEmptyMessageDelayed(msgFadeOut, 5);
				} else {
					setVisibility(View.GONE);
					backgroundImage.setAlpha(0f);
					alphaLevel = 0;
					if(menuLayout != null)
						menuLayout.clearAnimation();
					
					// Index 0 is the background image added by addBackgroundImage; everything
					// after it, including the menu, is removed.
					removeViews(1, getChildCount() - 1);
				
					inAnimate = false;
					Log.e("Touch3DLayer", "MSG_CHANGE_VERSER_ALPHA  alpha<=0  mInAnimate = false");
					// Posting reset as a separate message runs the callback on a later turn of the
					// loop, after inAnimate is false and the layer is gone.
					handler.sendEmptyMessage(msgReset);
				}
			} else if (msg.what == msgPopDone) {
				if (callback != null)
					callback.onPopped();
			} else if (msg.what == msgReset) {
				// Needs setWorkspace to have been called first; a null workspace throws
				// NullPointerException here.
				workspace.setIn3DTouchMode(false);
				if (callback != null)
					callback.onHidden();
				setBackgroundImage(null);
			}
		}
	};
	
	/**
	 * onPopped fires after the zoom-in ends; onHidden fires after the fade-out finishes and
	 * 3D-touch mode is cleared.
	 */
	public static interface LayerCallback {
		public void onPopped();

		public void onHidden(); 
	}
	/**
	 * 出现List时的动画
	 * @param reverse 0表示出现List，1表示隐藏List
	 */
	private AnimationSet buildZoomAnimation(float x, float y, int reverse) {
		// reverse 0 builds the opening animation and any other value builds the closing one. The
		// scale uses the default pivot, the menu's top-left, and the translate starts or ends at
		// an offset that puts that corner on the cell's centre, so the menu grows from or shrinks
		// into that point.
		AnimationSet aniSet = new AnimationSet(true);
		Animation scaleAni;
		if (reverse == 0) {
			scaleAni = new ScaleAnimation(0f, 1f, 0f, 1f);
		} else {
			scaleAni = new ScaleAnimation(1f, 0f, 1f, 0f);
		}
		scaleAni.setDuration(200);
		aniSet.addAnimation(scaleAni);
		// Keeps the last frame; after a hide the menu stays at scale 0 until the fade-out removes
		// it.
		aniSet.setFillAfter(true);

		// The centre uses icon width horizontally but cell height vertically. For example, left
		// 100, top 300, icon 160 and cell 200 give (180, 400); with x 120 the X offset is 60.
		float centerX = cell.getTouchRect().left + ScreenLayoutConfig.getIconWidthScaled()/ 2;
		float centerY = cell.getTouchRect().top + ScreenLayoutConfig.getCellHeightScaled() / 2;
		float offsetX = centerX - x;
		float offsetY = centerY - y;
		Animation transAni;
		if (reverse == 0) {
			transAni = new TranslateAnimation(offsetX, 0, offsetY, 0);
		} else {
			transAni = new TranslateAnimation(0, offsetX, 0, offsetY);
		}
		transAni.setDuration(200);
		aniSet.addAnimation(transAni);
		return aniSet;
	}

	private void addBackgroundImage() {
		backgroundImage = new ImageView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// Index 0 keeps the image beneath the menu and lets it survive removeViews(1, …).
		addView(backgroundImage, 0, params);
	}

	private void startFadeIn() {
		Log.e("Touch3DLayer", "showTouch");
		// Detaches a menu that is still present. After a full hide, removeViews has already
		// removed it.
		if (menuLayout != null) {
			menuLayout.clearAnimation();
			removeView(menuLayout);
		}

		backgroundImage.setAlpha(0f);
		alphaLevel = 0;
		menuItems.clear();
		title = cell.getAppInfo().title;
		altTheme = false;

		if (ThemeManager.getInstance().getTouchPanelTitle() == 1) {

			showTitle = true;
		} else {
			showTitle = false;
		}
		menuItems = LauncherItemBuilder.buildItems(getContext(), sourceCell);

		handler.sendEmptyMessage(msgFadeIn);
	}

	public void hideLayer(LayerCallback cb) {
		Log.e("Touch3DLayer", "hideLayer");
		// A call that arrives during a transition is dropped together with cb, so its onHidden
		// never runs.
		if (inAnimate) {
			Log.e("Touch3DLayer", "hideLayer  mInAnimate=true");
			return;
		}
		callback = cb;

		// If no menu has been popped, nothing happens: there is no fade-out and no callback.
		if (menuLayout != null) {
			RelativeLayout.LayoutParams params = (LayoutParams) menuLayout
					.getLayoutParams();
			// The menu's own margins are passed as x and y, as in popWindow, so it shrinks back to
			// the point it grew from.
			AnimationSet aniSet = buildZoomAnimation(params.leftMargin,
					params.topMargin, 1);
			aniSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					Log.e("Touch3DLayer", "hideLayer   onAnimationStart");
					inAnimate = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Log.e("Touch3DLayer", "hideLayer   onAnimationEnd");
					handler.sendEmptyMessage(msgFadeOut);
				}
			});

			menuLayout.startAnimation(aniSet);
			Log.e("Touch3DLayer", "hideLayer   set mInAnimate=true");
		}

	}

	//显示3D Layer
	public void showLayer(ItemView cell) {
		Log.e("Touch3DLayer", "showLayer");
		if(inAnimate){
			Log.e("Touch3DLayer", "showLayer  mInAnimate=true");
			return;
		}
		this.sourceCell = cell;
		this.cell = new ItemView(cell);
		// The alpha is reset before the fade starts; visibility is set after the first tick is
		// only posted, so that tick runs on a visible layer.
		backgroundImage.setAlpha(0f);
		alphaLevel = 0;
		startFadeIn();
		setVisibility(View.VISIBLE);
		Log.e("Touch3DLayer", "showLayer   set mInAnimate=true");
		setItemCellVisibility(true);
		//提示未显示过时显示提示（长度：LENGTH_SHORT）
		if (PrefUtil.getInt(getContext(), AppConstants.prefTouch3dHint, 0) == 0) {
			Toast.makeText(getContext(), R.string.touch3d_hint_toast, Toast.LENGTH_SHORT).show();
		}

	}

	public boolean isInAnimate() {
		return inAnimate;
	}

	//当面板完全渐变结束后，显示的List,同时加上title和divider
	public void popWindow() {
		StatisticsLogger.logEvent("3D_TOUCH_SHOW");
		menuLayout = new LinearLayout(getContext());

		menuLayout.setOrientation(LinearLayout.VERTICAL);

		int haveTitleDiv = ThemeManager.getInstance().getTouchPanelHaveTitleDiv();
		int haveItemDiv = ThemeManager.getInstance().getTouchPanelHaveItemDiv();
		// Color.parseColor throws IllegalArgumentException for any of these theme strings that
		// cannot be parsed.
		String dividerColor = ThemeManager.getInstance().getTouchPanelDivColor();
		String color = "";
		String fontColor = "";
		if (altTheme) {
			color = ThemeManager.getInstance().getTouchPanelWeatherColor();
			fontColor = ThemeManager.getInstance().getTouchPanelWeatherFontColor();

		} else {
			color = ThemeManager.getInstance().getTouchPanelColor();
			fontColor = ThemeManager.getInstance().getTouchPanelFontColor();

		}

		// Multiplies before dividing, so a corner of 30 on a 720-wide screen gives 30*720/1080 =
		// 20 rather than 0.
		int round = ThemeManager.getInstance().getTouchPanelCorner() * ScreenLayoutConfig.getScreenWidth()/1080;
		float radii[] = new float[] { round, round, round, round, round, round,
				round, round };

		RoundRectShape shape = new RoundRectShape(radii, null, null);
		ShapeDrawable panelBackground = new ShapeDrawable(shape);

		panelBackground.getPaint().setColor(Color.parseColor(color));

		menuLayout.setBackgroundDrawable(panelBackground);

		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(
				ScreenLayoutConfig.getMenuWidth(), 
				LayoutParams.WRAP_CONTENT);
		
		// In the left half, the menu extends right from the icon. Otherwise its right edge follows
		// the icon: left 800, icon 160, menu 600 and spacing 40 give 800+160-600+20 = 380.
		if (cell.getTouchRect().left < ScreenLayoutConfig.getScreenWidth() / 2) {
			menuParams.leftMargin = cell.getTouchRect().left + ScreenLayoutConfig.getCellSpacing() / 2;
		} else {
			menuParams.leftMargin = cell.getTouchRect().left + ScreenLayoutConfig.getIconWidthScaled() - ScreenLayoutConfig.getMenuWidth() + ScreenLayoutConfig.getCellSpacing() / 2;
		}

		// In the upper half the menu goes below the icon. Otherwise it goes above, with height
		// taken as rows × getMenuRowHeight(), where the title counts as one row and dividers are
		// not counted. With 4 items, a title and rows of 100, top is cellTop-500.
		if (cell.getTouchRect().top < ScreenLayoutConfig.getScreenHeight() / 2 - ScreenLayoutConfig.getCellHeightScaled() / 2) {
			// Applies when the cell's centre is above mid-screen; with height 1920 and cell 200
			// that means top < 860. The menu then starts getLabelTextSize() above the cell's
			// bottom.
			menuParams.topMargin = cell.getTouchRect().bottom - ScreenLayoutConfig.getLabelTextSize();

		} else {
			if (showTitle) {
				menuParams.topMargin = cell.getTouchRect().top - ScreenLayoutConfig.getMenuRowHeight() * (menuItems.size() + 1);
			} else {
				menuParams.topMargin = cell.getTouchRect().top - ScreenLayoutConfig.getMenuRowHeight() * menuItems.size();
			}
		}

		menuLayout.setLayoutParams(menuParams);

		if (showTitle) {
			RelativeLayout titleLayout = new RelativeLayout(getContext());
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					ScreenLayoutConfig.getMenuRowHeight());

			titleLayout.setLayoutParams(rowParams);
			TextView text = new TextView(getContext());
			text.setText(title);
			text.setTextColor(Color.parseColor(fontColor));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setSingleLine(true);
			RelativeLayout.LayoutParams textParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// rowParams is the same object already set on titleLayout, so the indent still applies.
			rowParams.setMargins(ScreenLayoutConfig.getMenuRowHeight() / 5, 0, 0, 0);
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);

			text.setLayoutParams(textParams);
			titleLayout.addView(text);

			menuLayout.addView(titleLayout);

			// Dividers are one pixel high.
			if (haveTitleDiv == 1) {
				View v = new View(getContext());
				v.setBackgroundColor(Color.parseColor(dividerColor));
				RelativeLayout.LayoutParams dividerParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, 1);
				v.setLayoutParams(dividerParams);
				menuLayout.addView(v);
			}
		}
		for (int i = 0; i < menuItems.size(); i++) {
			LinearLayout layout = new LinearLayout(getContext());

			layout.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					ScreenLayoutConfig.getMenuRowHeight());

			layout.setLayoutParams(rowParams);
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(menuItems.get(i).iconRes);

			// altTheme is reset to false in startFadeIn, so a row of 120 gives a 40-pixel icon.
			int w = altTheme ? ScreenLayoutConfig.getMenuRowHeight() * 2 / 3  : ScreenLayoutConfig.getMenuRowHeight() * 1 / 3;

			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
					w, w);

			iconParams.setMargins(ScreenLayoutConfig.getMenuRowHeight() / 5, 0, 0, 0);

			iconParams.gravity = Gravity.CENTER_VERTICAL;
			icon.setLayoutParams(iconParams);
			layout.addView(icon);

			TextView text = new TextView(getContext());
			text.setText(menuItems.get(i).label);
			text.setTextColor(Color.parseColor(fontColor));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setSingleLine(true);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			textParams.setMargins(ScreenLayoutConfig.getMenuRowHeight() / 5, 0, 0, 0);
			textParams.gravity = Gravity.CENTER_VERTICAL;
			// A weight of 1 gives the label the row's remaining width, so the end ellipsis applies
			// there.
			textParams.weight = 1.0f;
			text.setLayoutParams(textParams);
			layout.addView(text);

			layout.setOnClickListener(new MenuItemClickListener(menuItems.get(i)));

			menuLayout.addView(layout);

			// Dividers go only between items, so n items get n-1 dividers.
			if (haveItemDiv == 1 && i < menuItems.size() - 1) {
				View v = new View(getContext());
				v.setBackgroundColor(Color.parseColor(dividerColor));
				RelativeLayout.LayoutParams dividerParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, 1);
				v.setLayoutParams(dividerParams);
				menuLayout.addView(v);
			}
		}
		// Added after the image, so the menu draws above it; the cell is painted over both in
		// dispatchDraw.
		addView(menuLayout);

		AnimationSet aniSet = buildZoomAnimation(menuParams.leftMargin,
				menuParams.topMargin, 0);
		aniSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.e("Touch3DLayer", "popWindow  onAnimationEnd  mInAnimate = false");
				// inAnimate is cleared only here, so a hide is refused until the full show
				// sequence, fade and zoom, has finished.
				inAnimate = false;
				handler.sendEmptyMessage(msgPopDone);
			}
		});
		menuLayout.startAnimation(aniSet);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Created once; the filter adds anti-aliasing and bitmap filtering to everything drawn in
		// this layer.
		if (drawFilter == null)
			drawFilter = new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		canvas.setDrawFilter(drawFilter);

		super.dispatchDraw(canvas);

		if (itemCellVisible) {
			// Drawn after the children so the icon sits over the image and the menu. A copy of the
			// rect is passed, so the cell's own rect is not the one drawWithLabel receives.
			final Rect frame = new Rect(cell.getDrawRect());
			cell.drawWithLabel(canvas, frame, true);
		}
	}

	public LauncherCallbacks getWorkspace() {
		return workspace;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// backgroundImage exists only after inflation; showLayer and setBackgroundImage depend on
		// it.
		addBackgroundImage();
	}

	public void setBackgroundImage(Drawable dr) {
		Log.e("Touch3DLayer", "setBackgroundImage");
		backgroundImage.setImageDrawable(dr);
	}

	public void setItemCellVisibility(boolean visible) {
		itemCellVisible = visible;
	}

	public void setWorkspace(LauncherCallbacks workspace) {
		this.workspace = workspace;
	}

	/**
	 * None of the constructors create the background image.
	 */
	public Touch3DLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public Touch3DLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Touch3DLayer(Context context) {
		super(context);
	}

	private class MenuItemClickListener implements android.view.View.OnClickListener {

		public MenuItemClickListener(LauncherItem item) {
			this.menuItem = item;
		}

		@Override
		public void onClick(View v) {
			// The item runs in onHidden, after the fade-out and reset; if hideLayer drops the call
			// mid-transition, the click does nothing.
			if (menuItem != null) {
				Log.e("Touch3DLayer", "menuItemClick onClick hideLayer");
				hideLayer(new LayerCallback() {

					@Override
					public void onPopped() {
					}

					@Override
					public void onHidden() {
						menuItem.perform();
					}
				});
			}
		}

		private LauncherItem menuItem;
	}

}
