/*
 * Holds the state and drawing code of one launcher tile, an app or a folder, which its
 * SlidePageView paints and sends touches to. Every draw goes through drawFace, which lays out the
 * icon and label with iconRect, and records bounds and the hit rect that touch tests read. Shaking
 * uses eight rotated frames, rendered once and cached per item, so anything that changes the icon
 * or label must clear that cache. Page and position read and write through to the shared AppInfo
 * or FolderInfo, chosen by itemType.
 */
package com.syrorel.alauncher.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.prilerex.xlauncher.AppConstants;
import com.prilerex.xlauncher.ScreenLayoutConfig;
import com.syrorel.alauncher.activity.PreferenceActivity;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.AppUsage;
import com.syrorel.alauncher.model.FolderInfo;
import com.syrorel.alauncher.model.PrefUtil;

/**
 * One tile of a page: an app or a folder. It is not a View: its page draws it and forwards taps to
 * it. Page and position live in the AppInfo or FolderInfo.
 */
public class ItemView {

	/**
	 * itemType stays 0 for apps; only this value marks a folder.
	 */
	static final int folderType = 1;

	LauncherCallbacks itemController;
	Context hostContext;
	/**
	 * The page that paints this item; it is null until setPageView, and redrawItem does nothing
	 * without it.
	 */
	SlidePageView view;
	AppInfo appInfo;
	FolderInfo folderInfo;
	int itemType;
	Bitmap icon;
	Bitmap canvasBitmap;
	int frameWidth;
	int frameHeight;
	/**
	 * One entry per rotation, filled lazily by getFrameBitmap; null means nothing is cached.
	 */
	Bitmap[] frameCache;
	// Shake angles in degrees, one cached frame each.
	float[] rotations = {-2f, -1f, 0f, 1f, 2f, 1f, 0f, -1f};
	int pivotX;
	int pivotY;
	/**
	 * The cell of the last draw; formatLabel and getFrameBitmap size from it, so a draw must come
	 * first.
	 */
	Rect bounds;
	Rect hitRect = new Rect();
	Rect drawRect = new Rect();
	int textSize;
	String text;
	String subText;
	int badgeCount;
	boolean highlighted;
	/**
	 * -1 makes the next shaking draw start at frame 0.
	 */
	int shakeFrame = -1;
	/**
	 * Zero means no custom transition.
	 */
	int enterAnim;
	int exitAnim;
	boolean hovering;
	boolean blinking;
	boolean overDropTarget;

	public ItemView(Context context, AppInfo info) {
		hostContext = context;
		appInfo = info;
		icon = info.icon;
		canvasBitmap = info.icon;
		text = info.title;
		initSizes();
	}

	public ItemView(Context context, FolderInfo info) {
		hostContext = context;
		folderInfo = info;
		itemType = folderType;
		icon = info.icon;
		text = info.title;
		initSizes();
	}

	/** A shallow copy: it shares the AppInfo or FolderInfo, but not the rects. */
	public ItemView(ItemView source) {
		// Not copied: the host page, bounds, frame cache, pivot and the pressed, hover, blink and
		// drop-target flags, so the copy starts those fresh.
		itemController = source.itemController;
		hostContext = source.hostContext;
		appInfo = source.appInfo;
		folderInfo = source.folderInfo;
		itemType = source.itemType;
		icon = source.icon;
		canvasBitmap = source.canvasBitmap;
		frameWidth = source.frameWidth;
		frameHeight = source.frameHeight;
		text = source.text;
		subText = source.subText;
		textSize = source.textSize;
		badgeCount = source.badgeCount;
		enterAnim = source.enterAnim;
		exitAnim = source.exitAnim;
		drawRect = new Rect(source.drawRect);
		hitRect = new Rect(source.hitRect);
	}

	private void initSizes() {
		frameWidth = ScreenLayoutConfig.getIconWidthScaled();
		frameHeight = ScreenLayoutConfig.getCellHeightScaled();
		textSize = ScreenLayoutConfig.getLabelTextSize();
	}

	/** The icon's place in a cell, as every draw lays it out. */
	public static Rect getIconRect(Context context, Rect cell) {
		// Same layout as drawFace at scale 1, so a cell's hit rect and its drawn icon agree.
		return iconRect(cell, 1f, ScreenLayoutConfig.getLabelTextSize());
	}

	/**
	 * Centres the icon across the cell, and the icon plus one text line down it. E.g. cell (0, 0,
	 * 200, 250), icon 120 x 150 and a 30-pixel line give x 40 and y (250 - 150 - 30) / 2 = 35, so
	 * rect (40, 35, 160, 185).
	 */
	private static Rect iconRect(Rect cell, float scale, float textSize) {
		int fontSpace = fontSpace(textSize);
		int w = (int) (ScreenLayoutConfig.getIconWidthScaled() * scale);
		int h = (int) (ScreenLayoutConfig.getCellHeightScaled() * scale);
		int x = cell.left + cell.width() / 2 - w / 2;
		int y = cell.top + (cell.height() - h - fontSpace) / 2;
		return new Rect(x, y, x + w, y + h);
	}

	private static int fontSpace(float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so this is the full line height; e.g. ascent -22.3 and descent 5.9
		// give 29 after rounding up.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/** Draws the icon, and the label below it, centred in r; returns the icon rect. */
	private Rect drawFace(Canvas canvas, Rect r, float scale, int alpha, boolean drawLabel) {
		// Done first, so a folder never draws an outdated tile.
		followFolderIcon();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(textSize * scale);
		paint.setColor(Color.WHITE);
		paint.setAlpha(alpha);
		Rect face = iconRect(r, scale, paint.getTextSize());
		// A missing or recycled icon is skipped, but the label is still drawn.
		if (icon != null && !icon.isRecycled()) {
			canvas.drawBitmap(icon, null, face, paint);
		}
		if (drawLabel) {
			// Cut at the scaled text size; the style set next changes only colour and shadow.
			String label = formatLabel(paint);
			applyLabelStyle(paint);
			// The baseline sits half a line plus 20 pixels below the icon.
			canvas.drawText(label, r.left + r.width() / 2, face.bottom + fontSpace(paint.getTextSize()) / 2 + 20, paint);
		}
		return face;
	}

	private void drawBadge(Canvas canvas, Rect face) {
		if (badgeCount > 0) {
			int size = ScreenLayoutConfig.getBadgeSize();
			// The badge circle is centred on the icon's top-right corner. E.g. size 48 puts the
			// centre 8 pixels below the top, with radius 24, text size 24 and the text baseline 8
			// below the centre.
			float cy = face.top + size / 6;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			canvas.drawCircle(face.right, cy, size / 2, paint);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(size / 2);
			canvas.drawText(String.valueOf(badgeCount), face.right, cy + size / 6, paint);
			// The pressed tint is drawn before the badge, so the badge darkens itself to match.
			if (highlighted) {
				paint.setARGB(100, 0, 0, 0);
				canvas.drawCircle(face.right, cy, size / 2, paint);
			}
		}
	}

	public void drawWithLabel(Canvas canvas, Rect bounds, boolean drawLabel) {
		// Set before drawFace, because formatLabel measures against this width.
		this.bounds = bounds;
		Rect face = drawFace(canvas, bounds, 1f, 255, drawLabel);
		if (highlighted && icon != null && !icon.isRecycled()) {
			canvas.drawBitmap(tintBitmap(icon), null, face, null);
		}
		drawBadge(canvas, face);
		// Taps hit only the icon, not the label or the rest of the cell.
		hitRect.set(face);
		// Any normal draw ends a shake sequence, so the next shake starts again at frame 0.
		shakeFrame = -1;
	}

	void drawNormal(Canvas canvas, Rect bounds) {
		drawWithLabel(canvas, bounds, true);
	}

	void drawFolderIcon(Canvas canvas, Rect bounds) {
		drawWithLabel(canvas, bounds, false);
	}

	/** The drag view: 10% larger and translucent. */
	public void drawEnlarged(Canvas canvas, Rect bounds) {
		this.bounds = bounds;
		Rect face = drawFace(canvas, bounds, 1.1f, 180, true);
		drawBadge(canvas, face);
		hitRect.set(face);
	}

	/** A drop target while shaking: face only, unrotated; it blinks before a merge. */
	public void drawShakingHighlighted(Canvas canvas, Rect bounds) {
		this.bounds = bounds;
		hitRect.set(drawFace(canvas, bounds, 1f, blinking ? 100 : 180, false));
	}

	/** Each call shows the next cached shake frame. */
	void drawShaking(Canvas canvas, Rect bounds) {
		this.bounds = bounds;
		// Cycles through 0 to 7; from -1 the first call shows frame 0.
		shakeFrame = (shakeFrame + 1) % rotations.length;
		canvas.drawBitmap(getFrameBitmap(shakeFrame), bounds.left, bounds.top, null);
		// The hit rect is the unrotated icon rect, so taps do not follow the wobble.
		hitRect.set(getIconRect(hostContext, bounds));
	}

	protected Bitmap getFrameBitmap(int index) {
		followFolderIcon();
		if (frameCache == null) {
			frameCache = new Bitmap[rotations.length];
		}
		// A frame keeps the size of the bounds it was made at; after a size change the cache must
		// be cleared first.
		if (frameCache[index] == null) {
			Bitmap frame = Bitmap.createBitmap(bounds.width(), bounds.height(), Config.ARGB_8888);
			Canvas canvas = new Canvas(frame);
			// The pivot is picked once, at random, in the middle half of the cell.
			if (pivotX == 0 && pivotY == 0) {
				// E.g. a cell 200 wide gives pivotX from 50 up to just under 150; clearFrameCache
				// leaves the pivot as it is.
				pivotX = (int) (bounds.width() * Math.random() / 2) + bounds.width() / 4;
				pivotY = (int) (bounds.height() * Math.random() / 2) + bounds.height() / 4;
			}
			canvas.rotate(rotations[index], pivotX, pivotY);
			// Drawn in frame coordinates with the label, so the rotation turns icon and text
			// together.
			drawFace(canvas, new Rect(0, 0, bounds.width(), bounds.height()), 1f, 255, true);
			frameCache[index] = frame;
		}
		return frameCache[index];
	}

	void stopShaking() {
		shakeFrame = -1;
		// With the frames gone, the next shake renders the current icon and label.
		clearFrameCache();
	}

	void clearFrameCache() {
		frameCache = null;
	}

	/** The label, cut to the cell width. */
	String formatLabel(Paint paint) {
		// subText is appended with no separator.
		String label = subText == null ? text : text + subText;
		return TextUtils.ellipsize(label, new TextPaint(paint), bounds.width(), TextUtils.TruncateAt.END).toString();
	}

	/** The label colour the settings chose, keeping the paint's alpha, with a contrasting shadow. */
	void applyLabelStyle(Paint paint) {
		int alpha = paint.getAlpha();
		// Read on every draw, so a changed setting shows at the next redraw; the text is white
		// unless black is chosen.
		boolean black = PrefUtil.getInt(hostContext, AppConstants.prefTextColorValue,
				PreferenceActivity.TEXT_COLOR_WHITE) == PreferenceActivity.TEXT_COLOR_BLACK;
		paint.setColor(black ? Color.BLACK : Color.WHITE);
		// setColor also sets alpha, so the saved alpha is put back for translucent draws.
		paint.setAlpha(alpha);
		paint.setShadowLayer(2, 0, 1, black ? 0x80ffffff : 0x80000000);
	}

	void updateText() {
		// Labels are baked into the shake frames, so the frames must be rendered again.
		clearFrameCache();
	}

	/** A darkened copy of the same size, laid over a pressed item. */
	Bitmap tintBitmap(Bitmap source) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Config.ARGB_8888);
		Paint paint = new Paint();
		// SRC_ATOP lays the half-black only over the icon's opaque pixels, so transparent corners
		// stay clear.
		paint.setColorFilter(new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP));
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		return result;
	}

	public void redrawItem() {
		if (view != null) {
			// postInvalidate may be called from any thread, unlike invalidate.
			view.postInvalidate();
		}
	}

	/**
	 * A folder opens through the workspace. An app is started by package and activity with its
	 * cell's animations, and its use is recorded.
	 */
	public void onItemClick(int x, int y) {
		// Taps are ignored while the workspace reports itself busy.
		if (!itemController.isBusy()) {
			if (isFolder()) {
				itemController.openFolder(this);
				return;
			}
			Intent intent = new Intent();
			intent.setClassName(appInfo.packageName, appInfo.activityName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			hostContext.startActivity(intent);
			// Only a full pair overrides the transition, and then hostContext must be an Activity.
			if (enterAnim != 0 && exitAnim != 0) {
				((Activity) hostContext).overridePendingTransition(enterAnim, exitAnim);
			}
			AppUsage.recordUsage(hostContext, appInfo.packageName, appInfo.activityName);
			itemController.onItemTouched(this);
		}
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	FolderInfo getFolderInfo() {
		return folderInfo;
	}

	boolean isFolder() {
		return itemType == folderType;
	}

	public void setIcon(Bitmap bitmap) {
		icon = bitmap;
		// The cached frames show the old icon, so they are dropped.
		clearFrameCache();
	}

	/** A folder's tile shows its folder's current icon, which removing a member's package renews. */
	private void followFolderIcon() {
		// Compares references: a rebuilt folder icon is a new bitmap, so the change is caught.
		if (isFolder() && icon != folderInfo.icon) {
			setIcon(folderInfo.icon);
		}
	}

	void setTitle(String title) {
		text = title;
		updateText();
	}

	int getPage() {
		// Reads through to the shared model, so a move shows in every ItemView that shares it.
		return isFolder() ? folderInfo.page : appInfo.page;
	}

	void setPage(int page) {
		if (isFolder()) {
			folderInfo.page = page;
		} else {
			appInfo.page = page;
		}
	}

	int getPosition() {
		return isFolder() ? folderInfo.position : appInfo.position;
	}

	void setPosition(int position) {
		if (isFolder()) {
			folderInfo.position = position;
		} else {
			appInfo.position = position;
		}
	}

	Rect getDrawRect() {
		return drawRect;
	}

	void setDrawRect(Rect rect) {
		// Stored as given, not copied, so offsetting it, as the drag layer does, moves the
		// caller's rect too.
		drawRect = rect;
	}

	/** The icon's hit area from the last draw. */
	Rect getTouchRect() {
		// The live rect, which the drag layer offsets in place.
		return hitRect;
	}

	void setPageView(SlidePageView page) {
		view = page;
	}

	SlidePageView getHostPage() {
		return view;
	}

	void setWorkspace(LauncherCallbacks workspace) {
		itemController = workspace;
	}

	void setAnimations(int enter, int exit) {
		enterAnim = enter;
		exitAnim = exit;
	}

	void setBadgeCount(int count) {
		// Nothing is redrawn here; the count shows at the host page's next draw.
		badgeCount = count;
	}

	int getBadgeCount() {
		return badgeCount;
	}

	void setPressedState(boolean pressed) {
		// Redraws at once, so the tint appears while the finger is still down.
		highlighted = pressed;
		redrawItem();
	}

	void setHovering(boolean hovering) {
		this.hovering = hovering;
		redrawItem();
	}

	boolean isHovering() {
		return hovering;
	}

	void setBlink(boolean blink) {
		blinking = blink;
		redrawItem();
	}

	boolean isBlinking() {
		return blinking;
	}

	void setOverDropTarget(boolean over) {
		overDropTarget = over;
	}
}
