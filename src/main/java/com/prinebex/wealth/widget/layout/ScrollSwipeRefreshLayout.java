/*
 * SwipeRefreshLayout that stops handling its own touch events while the view group set through
 * setViewGroup is scrolled down by more than one pixel. The refresh pull therefore only acts when
 * that content is at or near its top.
 */
package com.prinebex.wealth.widget.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {

	private ViewGroup viewGroup;

	public ScrollSwipeRefreshLayout(Context context) {
		super(context);
	}

	public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewGroup getViewGroup() {
		return viewGroup;
	}

	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewGroup != null) {
			if (viewGroup.getScrollY() > 1) {
				return false;
			} else {
				return super.onTouchEvent(event);
			}
		}

		return super.onTouchEvent(event);
	}
}
