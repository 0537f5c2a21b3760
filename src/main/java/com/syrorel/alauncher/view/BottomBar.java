/*
 * Adapts the sliding page for the dock: it places its items again whenever its bounds change,
 * reports the vacant cell in its parent's coordinates, and steps its own rearrange animation from
 * drawing.
 */
package com.syrorel.alauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * The dock: a one-row page at page index -2, holding at most its column count.
 */
public class BottomBar extends SlidePageView {

	public BottomBar(Context context) {
		super(context);
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Re-places the items in their cells and gives them their cells' animations. */
	public void reload() {
		refreshLayout(false);
		updateItemAnimations();
	}

	public void setInAnimation(boolean inAnimation) {
		// Reuses the page's scrolling flag, so dispatchDraw keeps stepping for as long as it is
		// true.
		isScrolling = inAnimation;
	}

	/** The vacant cell in this view's parent's coordinates, as the drop animation needs. */
	@Override
	public Rect getVacantRect() {
		Rect rect = new Rect(super.getVacantRect());
		// E.g. a dock with top 1800 turns a cell with top 10 into 1810 in parent coordinates.
		rect.offset(getLeft(), getTop());
		return rect;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			relayoutItems(false);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Outside shaking nothing ticks the dock, so a rearrange animation is stepped from here.
		if (isScrolling()) {
			postScrollStep();
		}
	}
}
