/*
 * ViewPager whose swiping can be switched off: while pagingEnabled is false, both touch callbacks
 * return false, so drags neither turn pages nor get taken from child views.
 */
package com.prinebex.wealth.widget.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (this.pagingEnabled) {
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		if (this.pagingEnabled) {
			return super.onInterceptTouchEvent(event);
		} else {
			return false;
		}
	}

	/**
	 * Checked on every touch event, so a change applies from the next gesture; setCurrentItem
	 * still changes pages.
	 */
	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}
}
