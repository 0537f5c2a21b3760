/*
 * Shows a folder's contents as a popup over the home screen and writes edits back to its
 * FolderInfo. onFinishInflate builds the child views and sizes the page container and title bar,
 * centred, from ScreenLayoutConfig; onSizeChanged sizes them again. setFolderInfo fills 3x3 pages
 * through ensurePage and addItem. openFolder and closeFolder grow the container from the tapped
 * icon position and shrink it back, and closeFolder calls saveFolderInfo to store the title, item
 * order and a new icon. pageContainer is only assigned in initViews, so most methods need
 * onFinishInflate to have run first.
 */
package com.syrorel.alauncher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.prilerex.xlauncher.R;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.FolderInfo;

import java.util.ArrayList;

	public class FolderLayer extends FrameLayout {

		/**
		 * Quintic ease-out for the scroller, f(t)=1+(t-1)^5. At t=0.5 it gives 1-0.03125=0.96875,
		 * so nearly all of the motion happens early.
		 */
		private static final Interpolator EASE_OUT_QUINT = new Interpolator() {
			public float getInterpolation(float input) {
				return 1.0F
						+ (input - 1.0F)
						* (input - 1.0F)
						* (input - 1.0F)
						* (input - 1.0F)
						* (input - 1.0F);
			}
		};

		/**
		 * Created at the page container's size on the first setBlurBg call; later calls draw into
		 * the same bitmap.
		 */
		Bitmap blurBitmap;
		View clearButton;
		/**
		 * Bounds centred in this view's coordinates, recomputed by updateLayoutSizes.
		 */
		RectF folderRect;
		FolderInfo folderInfo;
		EditText nameInput;
		PageIndicator pageIndicator;
		PageContainer pageContainer;
		/**
		 * When true the name field is editable and the clear button is visible; openFolder applies
		 * it to the page container again once its animation ends.
		 */
		boolean shakingMode;
		View titleBar;
		RectF titleRect;
		private boolean open;
		private ImageView backgroundImage;
		/**
		 * Duration in milliseconds, shared by the scale, translate and fade animations in
		 * openFolder and closeFolder.
		 */
		private int animDuration = 300;
		private int animRadius = 10;
		/**
		 * Subtracted from both vertical edges in getVacantRect.
		 */
		private int topOffset;
		private final int MSG_CLOSE_FOLDER = 4;
		private final int MSG_SCROLL = 5;
		/**
		 * The Handler is created with no looper argument, so it binds to the thread that
		 * constructs the view. Posting MSG_CLOSE_FOLDER here lets the close run after the
		 * editor-action callback has returned.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CLOSE_FOLDER:
					// If setWorkspace has not been called yet, the close request is dropped.
					if (workspace != null) {
						workspace.closeFolder();
					}
					break;
				case MSG_SCROLL:
					if (scroller.computeScrollOffset()) {
						float scale = scroller.getCurrX()
								/ scroller.getFinalX();
					}

					break;
				}
			}
		};
		private Scroller scroller;
		private LauncherCallbacks workspace;

		public FolderLayer(Context context) {
			super(context);
			// Each constructor builds only the scroller; the child views are created later, in
			// onFinishInflate.
			initScroller();
		}

		public FolderLayer(Context context, AttributeSet attrs) {
			super(context, attrs);
			initScroller();
		}

		public FolderLayer(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initScroller();
		}

		/** Returns the page at the given index, creating missing pages up to it. */
		private SlidePageView ensurePage(int pageIndex) {
			int totalPages = this.pageContainer.getTotalPages();
			if (pageIndex < totalPages)
				return this.pageContainer.getPage(pageIndex);
			// Pages are created in order from the current count, so indexes stay contiguous. With
			// one page, asking for index 2 creates pages 1 and 2.
			for (int i = totalPages; i <= pageIndex; i++) {
				SlidePageView page = new SlidePageView(getContext());
				page.setGridSize(3, 3);
				page.setPageIndex(i);
				page.setWorkspace(workspace);
				pageContainer.addPage(page);
				page.computeCellRects();
			}

			return this.pageContainer.getPage(pageIndex);

		}

		private void initScroller() {
			scroller = new Scroller(getContext(), EASE_OUT_QUINT);
		}

		private void initViews() {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.folderlayout, null);
			nameInput = (EditText) view.findViewById(R.id.folder_bar_name_input);
			// The listener below reacts only to IME_ACTION_DONE and
			// returns true to consume it.
			nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
			// folderInfo may still be null at inflate time; setFolderInfo sets the name later,
			// once nameInput exists.
			if (folderInfo != null) {
				nameInput.setText(folderInfo.title);
			}
			nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					switch (actionId) {
					case EditorInfo.IME_ACTION_DONE:
						handler.sendEmptyMessage(MSG_CLOSE_FOLDER);
						hideKeyboard();
						handled = true;
						break;

					default:
						break;
					}
					return handled;
				}
			});
			clearButton = view.findViewById(R.id.folder_bar_clear_btn);
			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears only the field; the title reaches folderInfo in saveFolderInfo.
					nameInput.setText("");
				}
			});
			pageContainer = (PageContainer) view.findViewById(R.id.folder_pagecontainer);
			pageContainer.setNeedBg(true);
			pageContainer.setGridSize(3, 3);
			// workspace may still be null here; setWorkspace forwards it to the container again
			// when it is called.
			pageContainer.setWorkspace(workspace);
			pageIndicator = (PageIndicator) view.findViewById(R.id.folder_point_view);
			pageContainer.setIndicator(pageIndicator);
			titleBar = view.findViewById(R.id.folder_titlebar);
			// Mirrors setShakingMode, which skips null views, so a flag set before inflation is
			// applied here.
			if (shakingMode) {
				clearButton.setVisibility(View.VISIBLE);
				nameInput.setEnabled(true);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
				nameInput.setEnabled(false);
			}
			addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Inserted at child index 0 so it draws behind the inflated layout; it stays invisible
			// until openFolder fades it in.
			backgroundImage = new ImageView(getContext());
			RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(backgroundImage, 0, backgroundParams);
			backgroundImage.setVisibility(View.INVISIBLE);
		}

		private void hideKeyboard() {
			InputMethodManager inputMethodManager = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (!inputMethodManager.isActive())
				return;
			// Skipped when the input method manager reports it is not active.
			inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);

		}

		/**
		 * getWidth and getHeight can be 0 when this runs from onFinishInflate; onSizeChanged runs
		 * it again with real sizes.
		 */
		private void updateLayoutSizes() {
			ScreenLayoutConfig.getDockWidth();
			ScreenLayoutConfig.getDockHeight();
			int widgetWidth = ScreenLayoutConfig.getWidgetWidth();
			int widgetHeightSmall = ScreenLayoutConfig.getWidgetHeightSmall();
			// This variable holds the folder title width and sets the title bar width.
			int widgetHeight = ScreenLayoutConfig.getFolderTitleWidth();
			int titleHeight = ScreenLayoutConfig.getFolderTitleHeight();
			FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) pageContainer
					.getLayoutParams();
			titleParams.width = widgetWidth;
			titleParams.height = widgetHeightSmall;
			titleParams.gravity = Gravity.CENTER;
			pageContainer.setLayoutParams(titleParams);
			int folderPadding = ScreenLayoutConfig.getFolderPadding();
			pageContainer.setPagePadding(0, folderPadding, 0, folderPadding);
			// Centres the container. For a width of 1080 and widgetWidth of 900, left is 90.
			int left = getWidth() / 2 - widgetWidth / 2;
			int top = getHeight() / 2 - widgetHeightSmall / 2;
			folderRect = new RectF(left, top, left + widgetWidth, top
					+ widgetHeightSmall);
			titleParams = (FrameLayout.LayoutParams) titleBar
					.getLayoutParams();
			titleParams.width = widgetHeight;
			titleParams.height = titleHeight;
			// The title height is subtracted twice and the remaining space is quartered. For a
			// height of 1920, a container height of 900 and a title height of 100, topMargin is
			// (1920-900-200)/4 = 205.
			titleParams.topMargin = (getHeight() - widgetHeightSmall
					- titleHeight - titleHeight) / 4;
			titleBar.setLayoutParams(titleParams);
			left = getWidth() / 2 - widgetHeight / 2;
			top = titleParams.topMargin;
			titleRect = new RectF(left, top, left + widgetHeight, top
					+ titleHeight);
		}

		/**
		 * Rebuilds folderInfo.items in the page container's current item order and then
		 * regenerates the icon from that list. folderInfo must be non-null.
		 */
		public FolderInfo saveFolderInfo() {
			this.folderInfo.title = new String(this.nameInput.getText().toString());
			this.folderInfo.items = new ArrayList();
			ArrayList itemList = this.pageContainer.getItemList();
			for (int i = 0; i < itemList.size(); i++) {
				this.folderInfo.items
						.add(((ItemView) itemList.get(i)).getAppInfo());
			}
			// Only the focused page has its vacant cell reset and is laid out again.
			this.pageContainer.getFocusPage().resetVacantAndLayout(false);
			this.folderInfo.icon = createFolderIcon();
			return this.folderInfo;
		}

		public ItemView getItemAt(int x, int y,
								  int offsetX, int offsetY) {
			// Adds this view's own position to the caller's offsets before the page container
			// looks up the item.
			int left = offsetX + getLeft();
			int top = offsetY + getTop();
			return this.pageContainer.findItemAt(x, y, left, top);
		}

		/**
		 * Appends the item to the last page, or to a new page when that one is full. It also
		 * records the item in folderInfo.items, unless it is listed there, and stamps it with this
		 * folder's id.
		 */
		public void addItem(AppInfo item) {
			Log.e("FolderLayer", "addNewApp item=" + item.title
					+ ", folderid=" + this.folderInfo.id);
			// The folder id is stamped before placement, so every item added here carries it.
			item.folderId = this.folderInfo.id;
			int totalPages = this.pageContainer.getTotalPages();
			SlidePageView page = null;
			if (totalPages == 0) {
				page = ensurePage(0);
			} else {
				page = this.pageContainer.getPage(totalPages - 1);
			}
			// With page and position set to -1, the page picks the slot for the item.
			item.page = -1;
			item.position = -1;
			// The last page is full, so start a new one
			if (page.addItemFromInfo(item) == null) {
				ensurePage(totalPages).addItemFromInfo(item);
			}
			// setFolderInfo places members that are already listed.
			if (!this.folderInfo.items.contains(item))
				this.folderInfo.items.add(item);
		}

		/**
		 * Builds a new folder whose only member is a copy of source. The id comes from the current
		 * time in milliseconds, and the title defaults to "New Folder".
		 */
		public void createFolder(ItemView source) {
			FolderInfo newFolder = new FolderInfo();
			newFolder.title = "New Folder";
			newFolder.items = new ArrayList();
			newFolder.id = System.currentTimeMillis();
			ItemView itemCopy = new ItemView(source);
			// With page and position set to -1, setFolderInfo queues this item for addItem, which
			// places it on page 0.
			itemCopy.appInfo.page = -1;
			itemCopy.appInfo.position = -1;
			newFolder.items.add(itemCopy.appInfo);
			this.folderInfo = newFolder;
			setFolderInfo(this.folderInfo);
			// Makes sure page 0 exists; addItem has usually created it already.
			ensurePage(0);
		}

		/**
		 * Plays the title_begin animation on the title bar, and does nothing when animate is
		 * false.
		 */
		public void animateTitleOut(boolean animate) {
			if (animate == true) {
				Animation animation = AnimationUtils.loadAnimation(
						getContext(), R.anim.title_begin);
				titleBar.startAnimation(animation);
			}
		}

		public void closeFolder(boolean withAnim, int x, int y,
				final OnAnimationDoneListener listener) {
			Log.e("FolderLayer", "closeFolder  itemX=" + x + ", itemY=" + y);
			// Saves before the animations start, because the end listener removes every page view
			// from the container.
			saveFolderInfo();
			int animDuration = this.animDuration;
			// Stamps this folder's id on every saved item.
			for (int j = 0; j < this.folderInfo.items.size(); j++) {
				folderInfo.items.get(j).folderId = folderInfo.id;
			}
			pageIndicator.setVisibility(View.INVISIBLE);
			AnimationSet animationSet = new AnimationSet(true);
			float iconWidth = ScreenLayoutConfig.getIconWidthScaled();
			float iconHeight = ScreenLayoutConfig.getCellHeightScaled();
			// Scale is the icon width over the container width. An icon 150 wide and a container
			// 900 wide give about 0.167.
			float scale = iconWidth / ScreenLayoutConfig.getWidgetWidth();
			Animation scaleAni = new ScaleAnimation(1.0F, scale, 1.0F, scale);
			scaleAni.setDuration(animDuration);
			animationSet.addAnimation(scaleAni);
			animationSet.setFillAfter(true);
			float left = pageContainer.getLeft();
			float top = pageContainer.getTop();
			// ScaleAnimation without pivots scales about the top-left corner, so shifting by (x -
			// left, y - top) shrinks the container onto the point (x, y).
			float deltaX = x - pageContainer.getLeft();
			float deltaY = y - pageContainer.getTop();

			Animation translateAnimation = new TranslateAnimation(0.0F,
					deltaX - 0.0F, 0.0F, deltaY - 0.0F);
			translateAnimation.setDuration(animDuration);
			animationSet.addAnimation(translateAnimation);
			pageContainer.startAnimation(animationSet);
			// fillAfter keeps the container shrunk and in place until this listener clears its
			// pages and notifies the caller.
			animationSet
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							pageContainer.removeAllViews();
							if (listener != null) {
								listener.onDone();
							}
						}

					});
			AlphaAnimation fadeAnimation = new AlphaAnimation(1.0F, 0.0F);
			fadeAnimation.setDuration(animDuration);
			fadeAnimation.setFillAfter(true);
			this.backgroundImage.setAnimation(fadeAnimation);
			fadeAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(
								Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							backgroundImage.setVisibility(View.INVISIBLE);
						}
					});
			AlphaAnimation fadeAnimation2 = new AlphaAnimation(1.0F, 0.0F);
			fadeAnimation2.setDuration(animDuration);
			fadeAnimation2
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(
								Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							backgroundImage.setVisibility(View.INVISIBLE);
						}

					});
			this.backgroundImage.startAnimation(fadeAnimation2);
			// Plays the title_begin animation on the title bar.
			animateTitleOut(true);
		}
		
		public static interface OnAnimationDoneListener {
			public void onDone();
		}
		

		/**
		 * Uses strict comparisons, so a point exactly on an edge counts as outside. Coordinates
		 * are in this view's space, like the children's bounds.
		 */
		public boolean isOutside(int x, int y) {
			boolean inPageContainer = x > pageContainer.getLeft()
					&& x < pageContainer.getRight()
					&& y > pageContainer.getTop()
					&& y < pageContainer.getBottom();
			
			boolean inTitle = x > titleBar.getLeft()
					&& x < titleBar.getRight()
					&& y > titleBar.getTop()
					&& y < titleBar.getBottom();
			return !inPageContainer && !inTitle;
		}

		/**
		 * Uses inclusive bounds, unlike isOutside, and returns -1 for points outside the page
		 * container.
		 */
		public int getItemIndexAt(int x, int y,
								  int offsetX, int offsetY) {
			int left = getLeft() + offsetX;
			int top = getTop() + offsetY;
			if ((x >= pageContainer.getLeft())
					&& (x <= pageContainer.getRight())
					&& (y >= pageContainer.getTop())
					&& (y <= pageContainer.getBottom())) {
				return pageContainer.cellIndexAt(x, y, left, top);
			}
			return -1;
		}

		public Bitmap createFolderIcon() {
			return this.folderInfo.createIcon(getContext());
		}

		public void animateTitleIn(boolean animate) {
			if (animate == true) {
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.title_end);
				titleBar.startAnimation(animation);
			}
		}

		/**
		 * The reverse of closeFolder: it starts at the icon scale, offset by (x - left, y - top),
		 * and eases to full size at the origin. The page indicator stays hidden until the end,
		 * when the focused page is laid out again.
		 */
		public void openFolder(boolean withAnim, int x, int y, final OnAnimationDoneListener listener) {
			Log.e("FolderLayer", "openFolder  itemX=" + x + ", itemY=" + y);
			setVisibility(View.VISIBLE);
			pageIndicator.setVisibility(View.INVISIBLE);
			int animDuration = this.animDuration;
			AnimationSet animationSet = new AnimationSet(true);
			float iconWidth = ScreenLayoutConfig.getIconWidthScaled();
			float iconHeight = ScreenLayoutConfig.getCellHeightScaled();
			float scale = iconWidth / ScreenLayoutConfig.getWidgetWidth();
			Animation scaleAnimation = new ScaleAnimation(scale, 1.0F, scale, 1.0F);
			scaleAnimation.setDuration(animDuration);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setFillAfter(true);
			float left = pageContainer.getLeft();
			float top = pageContainer.getTop();

			Animation translateAnimation = new TranslateAnimation(
					(float) x - left, 0.0F, (float) y - top,
					0.0F);
			translateAnimation.setDuration(animDuration);
			animationSet.addAnimation(translateAnimation);
			pageContainer.startAnimation(animationSet);
			animationSet
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(
								Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Applies shaking to the page container only after the grow animation
							// ends.
							if (shakingMode) {
								setShakingMode(true);
							}
							pageContainer.getFocusPage().relayoutItems(false);
							pageIndicator.setVisibility(View.VISIBLE);
							if(listener != null){
								listener.onDone();
							}
						}

					});
			AlphaAnimation fadeAnimation = new AlphaAnimation(0.0F, 1.0F);
			fadeAnimation.setDuration(animDuration);
			fadeAnimation.setFillAfter(true);
			// The image is made visible together with the 0-to-1 fade, so it appears from
			// transparent.
			backgroundImage.setAnimation(fadeAnimation);
			backgroundImage.setVisibility(View.VISIBLE);
			fadeAnimation.startNow();
			animateTitleIn(true);
		}

		public boolean isOpen() {
			return this.open;
		}

		public void refreshPages() {
			this.pageContainer.refreshPages();
		}

		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
		}

		public boolean hasPendingPage() {
			return this.pageContainer.hasPendingPage();
		}

		public void tickShake() {
			this.pageContainer.tickShake();
		}

		public ItemView getFirstItem() {
			return this.pageContainer.getFirstItem();
		}

		/**
		 * Returns null before initViews has created the container.
		 */
		public SlidePageView getFocusPage() {
			return this.pageContainer == null ? null : this.pageContainer
					.getFocusPage();
		}

		public FolderInfo getFolderInfo() {
			return this.folderInfo;
		}

		public int getFolderPosition() {
			return this.folderInfo.position;
		}

		public int getInsertablePosition() {
			return this.pageContainer.getInsertablePosition();
		}

		public int getItemCount() {
			return this.pageContainer.getItemCount();
		}

		public Rect getLastCellRect() {
			Rect cellRect = this.pageContainer.getLastCellRect();
			// Shifts the container-relative cell rectangle by this view's position into the
			// parent's coordinates.
			return new Rect(cellRect.left + getLeft(), cellRect.top
					+ getTop(), cellRect.right + getLeft(), cellRect.bottom
					+ getTop());
		}

		public int getStatusBarHeight() {
			// Looks up the platform's status bar dimension; getIdentifier returns 0 when it is not
			// found, and then this returns 0.
			int i = getResources().getIdentifier("status_bar_height", "dimen",
					"android");
			if (i > 0)
				return getResources().getDimensionPixelSize(i);
			return 0;
		}

		public Rect getVacantRect() {
			Rect vacantRect = this.pageContainer.getVacantRect();
			if (vacantRect == null)
				return null;
			// Same shift as getLastCellRect, also moved up by topOffset. A null from the container
			// is passed through.
			return new Rect(vacantRect.left + getLeft(),
					vacantRect.top + getTop() - topOffset, vacantRect.right
					+ getLeft(), vacantRect.bottom + getTop()
					- topOffset);
		}

		protected void onFinishInflate() {
			super.onFinishInflate();
			// initViews must come first, since updateLayoutSizes reads pageContainer and titleBar.
			initViews();
			updateLayoutSizes();
		}

		protected void onLayout(boolean changed, int left,
                                int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
		}

		protected final void onSizeChanged(int newWidth, int newHeight,
                                           int oldWidth, int oldHeight) {
			super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
			updateLayoutSizes();
		}

		public void setBackgroundImage(Drawable drawable) {
			Log.e("FolderLayer", "setBackgroundImage");
			backgroundImage.setImageDrawable(drawable);

		}

		/** Crops the background to the page container and masks it with rounded corners. */
		public void setBlurBg(Bitmap oldBg) {
			// The page container must already be laid out, or its width and height are 0.
			int pageContainerWidth = pageContainer.getWidth();
			int pageContainerHeight = pageContainer.getHeight();
			if (blurBitmap == null) {
				blurBitmap = Bitmap.createBitmap(pageContainerWidth, pageContainerHeight,
						Bitmap.Config.ARGB_8888);
			}
			// Scales the container's bounds from this view's size to oldBg's size, multiplying
			// before dividing to keep precision. With a background 540 wide, a view 1080 wide and
			// a container left of 90, srcLeft is 45.
			int srcLeft = oldBg.getWidth() * pageContainer.getLeft() / this.getWidth();
			int srcTop = oldBg.getHeight() * (pageContainer.getTop() + 0 )
					/ this.getHeight();
			int srcRight = oldBg.getWidth() * pageContainer.getRight()
					/ this.getWidth();
			int srcBottom = oldBg.getHeight()  * (pageContainer.getBottom() + 0)
					/ this.getHeight();

			Canvas canvas = new Canvas(blurBitmap);

			// Clears the reused bitmap so nothing from the previous call shows through.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Rect srcRect = new Rect(srcLeft, srcTop, srcRight, srcBottom);
			Rect dstRect = new Rect(0, 0, pageContainerWidth, pageContainerHeight);
			canvas.drawBitmap(oldBg, srcRect, dstRect, paint);
			// DST_IN keeps the destination only where the mask is opaque, so pixels outside the
			// rounded rectangle become transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			Bitmap maskBitmap = Bitmap.createBitmap(pageContainerWidth, pageContainerHeight,
					Bitmap.Config.ARGB_8888);
			Canvas maskCanvas = new Canvas(maskBitmap);
			maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			int round = ScreenLayoutConfig.getPanelCornerRadius();
			Paint maskPaint = new Paint();
			maskPaint.setColor(Color.WHITE);
			maskPaint.setAntiAlias(true);
			maskCanvas.drawRoundRect(new RectF(0, 0, pageContainerWidth, pageContainerHeight), round, round, maskPaint);
			Rect maskSrcRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
			Rect maskDstRect = new Rect(0, 0, pageContainerWidth, pageContainerHeight);
			canvas.drawBitmap(maskBitmap, maskSrcRect, maskDstRect, paint);
			pageContainer.setBlurBg(blurBitmap);
		}

		/**
		 * Works in two passes. Items that have a page and position go to their saved cell first,
		 * and the rest are then appended by addItem, so they don't take slots already claimed.
		 * addItem's contains check keeps already-listed items from being added to the list twice.
		 */
		public void setFolderInfo(FolderInfo info) {
			folderInfo = info;
			// Item icons are loaded before any item is placed.
			folderInfo.loadItemIcons(getContext());
			ArrayList<AppInfo> waitingItems = new ArrayList<AppInfo>();

			for (AppInfo item : folderInfo.items) {
				if (item.page < 0 || item.position < 0) {
					waitingItems.add(item);
				} else {
					this.ensurePage(item.page).addItemFromInfo(item);
				}
			}
			for (AppInfo item : waitingItems) {
				addItem(item);
			}
			pageContainer.resetLayout();
			if (nameInput != null) {
				nameInput.setText(folderInfo.title);
			}
		}

		/**
		 * Every view is null-checked, so this may be called before initViews, which then applies
		 * the stored flag.
		 */
		public void setShakingMode(boolean shakingMode) {
			this.shakingMode = shakingMode;
			if (pageContainer != null) {
				pageContainer.setShakingMode(shakingMode);
			}
			if (shakingMode) {
				if (clearButton != null) {
					clearButton.setVisibility(View.VISIBLE);
				}
				if (nameInput != null) {
					nameInput.setEnabled(true);
				}
			} else {
				if (clearButton != null) {
					clearButton.setVisibility(View.INVISIBLE);
				}
				if (nameInput != null) {
					nameInput.setEnabled(false);
				}
			}
			if (this.shakingMode) {
				if (titleBar != null) {
					titleBar.setBackgroundResource(R.drawable.ic_folder_titlebar_shake);
				}
			} else {
				if (titleBar != null) {
					titleBar.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			invalidate();
		}

		public void setTopOffset(int topOffset) {
			this.topOffset = topOffset;
		}

		/**
		 * The container gets the workspace now if it exists; otherwise initViews passes it later.
		 */
		public void setWorkspace(LauncherCallbacks workspace) {
			this.workspace = workspace;
			if (pageContainer != null) {
				pageContainer.setWorkspace(workspace);
			}
		}
	}
