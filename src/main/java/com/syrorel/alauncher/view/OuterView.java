package com.syrorel.alauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

	public class OuterView extends FrameLayout {

		View.OnClickListener innerClickListener;
		boolean moved;

		public OuterView(Context context) {
			super(context);
		}

		public OuterView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public OuterView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		/**
		 * A tap is an UP with no MOVE or CANCEL since the last DOWN; any MOVE suppresses the
		 * click. The event is always passed on, so children still receive it.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				moved = false;
				break;
			case MotionEvent.ACTION_UP:
				if (!moved && innerClickListener != null) {
					innerClickListener.onClick(this);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_MOVE:
				moved = true;
				break;
			}
			return super.dispatchTouchEvent(ev);
		}

		public void setInnerViewClickListener(OnClickListener listener) {
			innerClickListener = listener;
		}

	}
