/*
 * Keeps one dot view per page in a horizontal row, growing or shrinking the row to the count given
 * to setPageCount, and dims every dot except the current page's. PageContainer drives it through
 * setPageCount and setCurrentPage.
 */
package com.syrorel.alauncher.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A row of dots, one per page, with the focus page's dot opaque. An optional left marker stands
 * for the search page.
 */
public class PageIndicator extends LinearLayout {

	private ArrayList<View> dots = new ArrayList<View>();
	private int currentPage;

	public PageIndicator(Context context) {
		super(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftIcon(int layoutId) {
		// The marker is placed at child index 0, before the dots, and is kept out of the dots
		// list, so paging never dims or removes it.
		addView(LayoutInflater.from(getContext()).inflate(layoutId, this, false), 0);
	}

	public void setPageCount(int count) {
		// 8 dp in pixels, so 16 px at density 2; margins of half that leave one dot width between
		// neighbouring dots.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		while (dots.size() < count) {
			View dot = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(Color.WHITE);
			dot.setBackground(shape);
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			addView(dot, params);
			dots.add(dot);
		}
		while (dots.size() > count) {
			removeView(dots.remove(dots.size() - 1));
		}
		// Reapplied so that new dots get the right alpha; an index past the last dot leaves every
		// dot dimmed.
		setCurrentPage(currentPage);
	}

	public void setCurrentPage(int index) {
		currentPage = index;
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setAlpha(i == index ? 1f : 0.4f);
		}
	}
}
