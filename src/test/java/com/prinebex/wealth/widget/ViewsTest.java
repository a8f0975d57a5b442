package com.prinebex.wealth.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;

import com.prinebex.wealth.AppStartTest;
import com.prinebex.wealth.R;
import com.prinebex.wealth.activity.WbfIntroActivity;
import com.prinebex.wealth.bean.vo.MenutTabRightButton;
import com.prinebex.wealth.popup.RightMenuPopup;
import com.prinebex.wealth.widget.layout.CustomViewPager;
import com.vallalor.common.widget.layout.RippleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    private final Activity activity = Robolectric.buildActivity(WbfIntroActivity.class).setup().get();

    /** A finger swiping right to left: down, ten moves, up. */
    private static void swipe(View view) {
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 300 - Math.min(i, 10) * 28, 100, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shot(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** 1 for a filled dot, at the centres of a row of 3 dots 16dp apart centred in the indicator. */
    private static String dots(View indicator) {
        Bitmap shot = shot(indicator);
        String dots = "";
        for (int i = -1; i <= 1; i++) {
            float x = shot.getWidth() / 2f + i * 16 * indicator.getResources().getDisplayMetrics().density;
            dots += shot.getPixel((int) x, shot.getHeight() / 2) == Color.WHITE ? 1 : 0;
        }
        return dots;
    }

    @Test
    public void theMainScreenTabsDoNotSwipe() throws Exception {
        CustomViewPager pager = (CustomViewPager) AppStartTest.launch(new Intent(Intent.ACTION_MAIN)).findViewById(R.id.webViewPager);
        swipe(pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setPagingEnabled(true);
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theIntroShowsADotAPageFollowingThePagerOverAFadingBackground() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        View indicator = activity.findViewById(R.id.indicator);
        assertEquals("100", dots(indicator));
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        // halfway from #ED6D00 to #2F80C8
        assertEquals(Color.rgb(142, 118, 100), ((ColorDrawable) activity.findViewById(R.id.landing_backgrond).getBackground()).getColor());
        pager.endFakeDrag();
        pager.setCurrentItem(2, false);
        assertEquals("001", dots(indicator));
    }

    @Test
    public void theRightMenuHasABarUnderEachItem() {
        ArrayList<MenutTabRightButton> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            items.add(new MenutTabRightButton());
        }
        RightMenuPopup popup = new RightMenuPopup(activity);
        popup.setData(items);
        activity.setContentView(new RippleView(activity, Robolectric.buildAttributeSet().build()));
        popup.toggle(activity.findViewById(android.R.id.content));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) popup.getContentView();
        Bitmap shot = shot(list);
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            View item = list.getChildAt(i);
            assertEquals(i * (item.getHeight() + 1), item.getTop());
            assertEquals(0xFFF0F0F0, shot.getPixel(item.getWidth() / 2, item.getBottom()));
        }
    }
}
