/*
 * Contract for a page-change listener that binds to a ViewPager with an item count, moves to a
 * page and resets.
 */
package com.prinebex.wealth.widget;

import android.support.v4.view.ViewPager;

interface PagerController extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager viewPager);

	void setCurrentItem(int currentItem);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void bindPager(ViewPager viewPager, int itemsCount);

	void reset();
}
