/*
 * Drives the intro pager's visuals and exit. While a swipe is in progress, the background blends
 * between neighbouring colours from a resource array. On selection, the start button is shown only
 * on the last page. A drag that comes to rest on the last page without ever settling, such as
 * pulling past the end, finishes the intro activity.
 */
package com.prinebex.wealth.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.prinebex.wealth.R;
import com.prinebex.wealth.utils.ColorGradient;

class IntroPageChangeListener implements ViewPager.OnPageChangeListener {

    final WbfIntroActivity introActivity;
    /**
     * Cleared when a drag starts and set again on settling or idle, so an idle state can tell
     * whether this drag ever settled.
     */
    boolean settled;

    IntroPageChangeListener(WbfIntroActivity owner) {
        introActivity = owner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        View backgroundView = introActivity.findViewById(R.id.landing_backgrond);
        int colors[] = introActivity.getResources().getIntArray(R.array.intro_landing_bg);
        ColorGradient colorGradient = new ColorGradient();
        // Modulo wraps the colour indices. For example, with 3 colours, position 2 blends colour 2
        // toward colour 0 as positionOffset goes from 0 to 1.
        colorGradient.setStartColor(colors[position % colors.length])
                .setEndColor(colors[(position + 1) % colors.length])
                .setProgress(positionOffset);
        backgroundView.setBackgroundColor(colorGradient.interpolate());
    }

    @Override
    public void onPageSelected(int position) {
        if (position == introActivity.pager.getAdapter().getCount() - 1) {
            ((WbfIntroActivity.IntroPagerAdapter) introActivity.pager.getAdapter()).showStartButton();
        } else {
            ((WbfIntroActivity.IntroPagerAdapter) introActivity.pager.getAdapter()).hideStartButton();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                settled = false;
                break;

            case ViewPager.SCROLL_STATE_IDLE:
                if (introActivity.pager.getCurrentItem() == introActivity.pager.getAdapter().getCount() - 1) {
                    // A normal swipe onto the last page passes through SETTLING first, so this
                    // stays false only when the user drags on the last page and releases without
                    // the pager moving.
                    if (!settled) {
                        introActivity.finish();
                    }
                }
                settled = true;
                break;

            case ViewPager.SCROLL_STATE_SETTLING:
                settled = true;
                break;
        }
    }
}
