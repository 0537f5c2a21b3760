/*
 * Overlays the home screen and draws one dragged ItemView enlarged at its draw rect. Touch moves
 * shift that rect and the hit rect with it. startDropAnimation slides the item to its cell and
 * then passes it to the workspace through onItemAdded. The drag view and the active flag are the
 * shared state, and setWorkspace must be called before a drop ends.
 */
package com.syrorel.alauncher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the dragged item under the finger, animates its drop into the reserved cell and then
 * hands it back through the workspace.
 */
public class DragingLayer extends View {

	private LauncherCallbacks workspace;
	private ItemView dragView;
	private boolean active;

	public DragingLayer(Context context) {
		super(context);
	}

	public DragingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWorkspace(LauncherCallbacks workspace) {
		this.workspace = workspace;
	}

	public void setDragView(ItemView view) {
		dragView = view;
		invalidate();
	}

	/** Moves the draw and touch rects alike, so hit tests follow the drawn place. */
	public void moveDragView(int dx, int dy) {
		dragView.getDrawRect().offset(dx, dy);
		dragView.getTouchRect().offset(dx, dy);
		invalidate();
	}

	/** True while the drop animation runs. */
	public boolean isActive() {
		return active;
	}

	/**
	 * Moves the drag view into target (this layer's coordinates; null keeps it in place), then
	 * hands it to the workspace. Without a touch move the drop is quick.
	 */
	public void startDropAnimation(Rect target, boolean animate) {
		final ItemView view = dragView;
		// Copied, because moveDragView changes the live draw rect while the animation runs.
		final Rect from = new Rect(view.getDrawRect());
		final Rect to = target == null ? from : new Rect(target);
		active = true;
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(animate ? 300 : 100);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				Rect r = view.getDrawRect();
				// Turns the interpolated position into a step from the current place. E.g.
				// from.left 100, to.left 300 and f 0.5 give 200; with r.left at 180 the step is
				// 20.
				moveDragView((int) (from.left + (to.left - from.left) * f) - r.left,
						(int) (from.top + (to.top - from.top) * f) - r.top);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				active = false;
				// Cleared before the hand-off, so this layer stops drawing the item once the
				// workspace has it.
				dragView = null;
				workspace.onItemAdded(view);
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (dragView != null) {
			dragView.drawEnlarged(canvas, dragView.getDrawRect());
		}
	}
}
