/*
 * Lays pages side by side, one viewport width apart, and scrolls this view horizontally so that
 * one page fills it at a time. Every touch event passes through dispatchTouchEvent for velocity
 * tracking. onInterceptTouchEvent decides when a move is a swipe, and onTouchEvent drags and then
 * snaps through scrollToPage, whose Scroller is stepped in computeScroll. Every scroll change
 * reaches updatePageOffsets, so each page can draw its transition. Item queries and rects go to
 * the focus page with its origin added, and padding and shaking mode are kept here so that pages
 * added later receive them too.
 */
package com.syrorel.alauncher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.prilerex.xlauncher.ScreenLayoutConfig;

import java.util.ArrayList;

/**
 * Pages side by side, page i at x = i * width, swiped and snapped one page at a time. Hit tests and
 * rects go to the focus page and come back in this view's parent's coordinates.
 */
public class PageContainer extends ViewGroup {

	// Kept apart from the child views: a closing folder removes the views but is still counted.
	private ArrayList<SlidePageView> pages = new ArrayList<SlidePageView>();
	/**
	 * Index into pages of the page the indicator marks and queries go to; it changes when a scroll
	 * starts, not when it ends.
	 */
	private int focusIndex;
	private boolean shakingMode;
	/**
	 * Kept so addPage can give pages added after setPagePadding the same insets.
	 */
	private Rect pagePadding = new Rect();
	private PageIndicator indicator;
	private boolean needBg;
	private Bitmap blurBg;
	private Scroller scroller;
	/**
	 * Created on the first dispatched touch event and cleared at each ACTION_DOWN seen by
	 * onInterceptTouchEvent.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * downX is where the current gesture began, for the swipe threshold; lastX is the previous
	 * move's x, for the incremental drag.
	 */
	private float downX;
	private float lastX;

	public PageContainer(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public PageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void setWorkspace(LauncherCallbacks workspace) {
		for (SlidePageView page : pages) {
			page.setWorkspace(workspace);
		}
	}

	public void setIndicator(PageIndicator indicator) {
		this.indicator = indicator;
		updateIndicator();
	}

	private void updateIndicator() {
		if (indicator != null) {
			indicator.setPageCount(pages.size());
			indicator.setCurrentPage(focusIndex);
		}
	}

	public void setGridSize(int rows, int columns) {
		for (SlidePageView page : pages) {
			page.setGridSize(rows, columns);
		}
	}

	public void setPagePadding(int left, int top, int right, int bottom) {
		pagePadding.set(left, top, right, bottom);
		for (SlidePageView page : pages) {
			page.setInsets(left, top, right, bottom);
		}
	}

	public void setNeedBg(boolean needBg) {
		this.needBg = needBg;
		// With needBg false, willNotDraw is true and onDraw is skipped, so neither the blur nor
		// the panel is drawn.
		setWillNotDraw(!needBg);
	}

	public void setBlurBg(Bitmap bitmap) {
		blurBg = bitmap;
		invalidate();
	}

	public void addPage(SlidePageView page) {
		pages.add(page);
		// A new page takes the current padding and shaking mode so it matches the others, and the
		// indicator then gets one more dot.
		page.setInsets(pagePadding.left, pagePadding.top, pagePadding.right, pagePadding.bottom);
		page.setShakingMode(shakingMode);
		addView(page);
		updateIndicator();
	}

	public int getTotalPages() {
		return pages.size();
	}

	public SlidePageView getPage(int index) {
		return pages.get(index);
	}

	public int getFocusIndex() {
		return focusIndex;
	}

	public SlidePageView getFocusPage() {
		return pages.isEmpty() ? null : pages.get(focusIndex);
	}

	public void scrollPrev() {
		scrollToPage(focusIndex - 1, true);
	}

	public void scrollNext() {
		scrollToPage(focusIndex + 1, true);
	}

	/** The focus moves to the target page as soon as the scroll starts. */
	public void scrollToPage(int index, boolean animate) {
		// Out-of-range targets are ignored, so scrollPrev on the first page and scrollNext on the
		// last do nothing.
		if (index < 0 || index >= pages.size()) {
			return;
		}
		focusIndex = index;
		updateIndicator();
		// Distance from the current scroll to the target page's left edge: width 1080, scrollX 500
		// and index 1 give dx 580.
		int dx = index * getWidth() - getScrollX();
		if (animate) {
			scroller.startScroll(getScrollX(), 0, dx, 0);
			invalidate();
		} else {
			// Stopping a running animation first keeps computeScroll from pulling the view back
			// toward the old target.
			scroller.forceFinished(true);
			scrollBy(dx, 0);
		}
	}

	/** True while a page scroll runs. */
	public boolean hasPendingPage() {
		return !scroller.isFinished();
	}

	/** One shake tick: every page draws its next frame and steps its rearrange animation. */
	public void tickShake() {
		for (SlidePageView page : pages) {
			page.postScrollStep();
		}
	}

	public void setShakingMode(boolean shakingMode) {
		this.shakingMode = shakingMode;
		for (SlidePageView page : pages) {
			page.setShakingMode(shakingMode);
		}
	}

	public ItemView findItemAt(int x, int y, int offsetX, int offsetY) {
		SlidePageView page = getFocusPage();
		return page == null ? null : page.findItemAt(x, y, offsetX + originX(page), offsetY + originY(page));
	}

	public ItemView hitTestItem(int x, int y, int offsetX, int offsetY) {
		SlidePageView page = getFocusPage();
		return page == null ? null : page.hitTestItem(x, y, offsetX + originX(page), offsetY + originY(page));
	}

	public int cellIndexAt(int x, int y, int offsetX, int offsetY) {
		SlidePageView page = getFocusPage();
		return page == null ? -1 : page.cellIndexAt(x, y, offsetX + originX(page), offsetY + originY(page));
	}

	/**
	 * The page's left in this view's parent: with this view at left 0, page 2 at left 2160 and
	 * scrollX 2160, the result is 0, so the page in view lines up with this view.
	 */
	private int originX(SlidePageView page) {
		return getLeft() + page.getLeft() - getScrollX();
	}

	private int originY(SlidePageView page) {
		// Scrolling here only ever changes x, so the tops simply add up.
		return getTop() + page.getTop();
	}

	private Rect toParent(SlidePageView page, Rect rect) {
		// Works on a copy, so the rect passed in keeps its page coordinates.
		Rect result = new Rect(rect);
		result.offset(originX(page), originY(page));
		return result;
	}

	public Rect getVacantRect() {
		SlidePageView page = getFocusPage();
		return page == null ? null : toParent(page, page.getVacantRect());
	}

	public Rect getLastCellRect() {
		SlidePageView page = getFocusPage();
		return toParent(page, page.getLastCellRect());
	}

	public int getInsertablePosition() {
		return getFocusPage().getInsertablePosition();
	}

	public int getItemCount() {
		int count = 0;
		for (SlidePageView page : pages) {
			count += page.getItemCount();
		}
		return count;
	}

	/** A new list of every page's items, in page order. */
	public ArrayList<ItemView> getItemList() {
		ArrayList<ItemView> items = new ArrayList<ItemView>();
		for (SlidePageView page : pages) {
			items.addAll(page.getItemList());
		}
		return items;
	}

	public ItemView getFirstItem() {
		return pages.isEmpty() ? null : pages.get(0).getFirstItem();
	}

	public void removeItemsByPackage(String packageName) {
		for (SlidePageView page : pages) {
			page.removeItemsByPackage(packageName);
		}
	}

	/** Re-places every page's items in their cells and gives them their cells' animations. */
	public void resetLayout() {
		for (SlidePageView page : pages) {
			page.refreshLayout(false);
			page.updateItemAnimations();
		}
		updateIndicator();
	}

	public void refreshAll() {
		for (SlidePageView page : pages) {
			page.invalidate();
		}
		invalidate();
	}

	/** Drops every page. */
	public void refreshPages() {
		// Both the list and the child views are cleared, and scroll and focus go back to the first
		// page; setPageCount(0) then removes every dot.
		pages.clear();
		removeAllViews();
		scrollTo(0, 0);
		focusIndex = 0;
		updateIndicator();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is forced to exactly this view's measured size, so one page fills the
		// viewport.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			SlidePageView page = (SlidePageView) getChildAt(i);
			boolean resized = page.getWidth() != w || page.getHeight() != h;
			// Child i spans i*w to (i+1)*w: with w = 1080, child 2 is laid out from 2160 to 3240.
			page.layout(i * w, 0, (i + 1) * w, h);
			// A page only rebuilds its cells on a size change; its items are placed here.
			if (resized) {
				page.refreshLayout(false);
			}
		}
		if (changed) {
			// After a size change the scroll is realigned to the focus page's new left: focus 2
			// and a new width of 720 scroll to 1440.
			scrollTo(focusIndex * w, 0);
		}
		updatePageOffsets();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updatePageOffsets();
	}

	/** Each page learns the scroll and how far it is from the viewport, for its transition effect. */
	private void updatePageOffsets() {
		// Before the first layout the width is 0, and the distance below would not be a finite
		// number.
		if (getWidth() == 0) {
			return;
		}
		for (SlidePageView page : pages) {
			page.setScrollOffsetX(getScrollX());
			// Distance in page widths: 0 for the page in view, 1 for the next and -1 for the
			// previous. Mid-swipe values are fractional; left 1080, scrollX 540 and width 1080
			// give 0.5.
			page.setMoveDistance((page.getLeft() - getScrollX()) / (float) getWidth());
		}
	}

	@Override
	public void computeScroll() {
		// Each frame takes the Scroller's next x, and invalidate keeps frames coming until the
		// animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The panel rect follows scrollX, so the background stays fixed in the viewport while the
		// pages move under it.
		RectF panel = new RectF(getScrollX(), 0, getScrollX() + getWidth(), getHeight());
		if (blurBg != null) {
			canvas.drawBitmap(blurBg, null, panel, null);
		} else {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// Without a blurred bitmap, a translucent black rounded panel is drawn instead.
			paint.setColor(0x99000000);
			int round = ScreenLayoutConfig.getPanelCornerRadius();
			canvas.drawRoundRect(panel, round, round, paint);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Outside shaking nothing ticks the pages, so a rearrange animation is stepped from here.
		for (SlidePageView page : pages) {
			if (page.isScrolling()) {
				page.postScrollStep();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// Events are recorded here before any child sees them, so the fling velocity covers the
		// whole gesture, including the part a page handled before interception.
		velocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** A horizontal move past the page margin unit becomes a page swipe; a tap stays with the page. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				lastX = downX;
				// Clearing drops the down event that dispatchTouchEvent just added, so it is added
				// again to start this gesture's record.
				velocityTracker.clear();
				velocityTracker.addMovement(ev);
				// A touch during a snap stops the snap where it is, so the drag continues from the
				// current scroll.
				scroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Once the finger is farther from downX than the margin unit, this returns true
				// and the rest of the gesture goes to onTouchEvent. Because lastX is still downX,
				// the first drag step includes the distance already moved.
				return Math.abs(ev.getX() - downX) > ScreenLayoutConfig.getPageMarginUnit();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				lastX = downX;
				// A down that no page took lands here; returning true keeps the rest of the
				// gesture coming to this view.
				return true;
			case MotionEvent.ACTION_MOVE:
				// Moving the finger left raises scrollX toward the next page; the result is
				// clamped between the first page's left and the last page's left.
				int x = getScrollX() + (int) (lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, (pages.size() - 1) * getWidth())), 0);
				lastX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				// Without a fling, the view snaps to the nearest page, because adding half a width
				// rounds: width 1080 and scrollX 1700 give (1700 + 540) / 1080 = 2. Math.max
				// avoids dividing by a width of 0.
				int target = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
				if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
					// A fast enough fling moves exactly one page from the focus page instead. A
					// negative velocity means a leftward flick, which goes forward.
					target = velocity < 0 ? focusIndex + 1 : focusIndex - 1;
				}
				scrollToPage(Math.max(0, Math.min(target, pages.size() - 1)), true);
				break;
		}
		return true;
	}
}
