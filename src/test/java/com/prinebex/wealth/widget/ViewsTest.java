/*
 * Checks custom widgets by driving touch events and by drawing views into bitmaps in native
 * graphics mode, then looking for known colours at known places. Helpers turn a swipe into a timed
 * sequence of motion events, draw a view at 120x120 px, and find the bounding box of one colour.
 * seen encodes which colours of a list appear as a string of 1s and 0s, so a single assertEquals
 * covers several checks. Each test gets the intro activity from a field, and some also launch the
 * main screen through AppStartTest.
 */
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
import com.prinebex.wealth.utils.DividerItemDecoration;
import com.prinebex.wealth.widget.layout.CustomViewPager;
import com.prinebex.wealth.widget.layout.ScrollSwipeRefreshLayout;
import com.prinebex.wealth.widget.text.ChangeColorIconWithTextView;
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
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh intro activity
     * that also hosts widgets built in code.
     */
    private final Activity activity = Robolectric.buildActivity(WbfIntroActivity.class).setup().get();

    /** A finger moving dx, dy ten times: down, ten moves, up. */
    private static void swipe(View view, int dx, int dy) {
        // i runs from 0 to 11: 0 is DOWN at (300,100), 1 to 10 each move dx, dy further, and 11 is
        // UP at the last move's point, because Math.min caps the step at 10. dx = -28 therefore
        // drags 280 px left, and the 10 ms steps give the drag a velocity.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 300 + Math.min(i, 10) * dx, 100 + Math.min(i, 10) * dy, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shot(View view) {
        // Uses the view's current size, so the view must already be laid out. A zero width or
        // height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** The view laid out at 120x120 px and drawn. */
    private static Bitmap drawn(View view) {
        // EXACTLY forces 120 px on each axis whatever size the view asks for.
        int size = View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 120, 120);
        return shot(view);
    }

    /** The bounds of the pixels of one colour, or null. */
    private static Rect where(Bitmap shot, int colour) {
        Rect found = null;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (shot.getPixel(x, y) != colour) {
                    continue;
                }
                if (found == null) {
                    found = new Rect(x, y, x, y);
                }
                // Rect.union(x, y) only moves edges outward, so right and bottom end on the last
                // matching pixel, inclusive. Pixels in columns 10 to 19 give width() 9.
                found.union(x, y);
            }
        }
        return found;
    }

    /** 1 for each colour the view shows. */
    private static String seen(View view, int... colours) {
        Bitmap shot = drawn(view);
        String seen = "";
        for (int colour : colours) {
            // For colours A, B, C where only A and C are drawn, the result is "101".
            seen += where(shot, colour) != null ? 1 : 0;
        }
        return seen;
    }

    /** 1 for a filled dot, at the centres of a row of 3 dots 16dp apart centred in the indicator. */
    private static String dots(View indicator) {
        Bitmap shot = shot(indicator);
        String dots = "";
        for (int i = -1; i <= 1; i++) {
            // Samples the middle row at width/2 - 16dp, width/2 and width/2 + 16dp. A white pixel
            // counts as a filled dot.
            float x = shot.getWidth() / 2f + i * 16 * indicator.getResources().getDisplayMetrics().density;
            dots += shot.getPixel((int) x, shot.getHeight() / 2) == Color.WHITE ? 1 : 0;
        }
        return dots;
    }

    @Test
    public void theMainScreenTabsDoNotSwipe() throws Exception {
        CustomViewPager pager = (CustomViewPager) AppStartTest.launch(new Intent(Intent.ACTION_MAIN)).findViewById(R.id.webViewPager);
        // A 280 px left drag leaves item 0 while paging is disabled. After setPagingEnabled(true)
        // the same drag reaches item 1.
        swipe(pager, -28, 0);
        assertEquals(0, pager.getCurrentItem());
        pager.setPagingEnabled(true);
        swipe(pager, -28, 0);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theIntroShowsADotAPageFollowingThePagerOverAFadingBackground() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        View indicator = activity.findViewById(R.id.indicator);
        assertEquals("100", dots(indicator));
        pager.beginFakeDrag();
        // Half the pager width puts the page offset at 0.5. Red is (0xED + 0x2F) / 2 = (237 + 47)
        // / 2 = 142, green (109 + 128) / 2 = 118, and blue 200 / 2 = 100.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        // halfway from #ED6D00 to #2F80C8
        assertEquals(Color.rgb(142, 118, 100), ((ColorDrawable) activity.findViewById(R.id.landing_backgrond).getBackground()).getColor());
        pager.endFakeDrag();
        // Jumping to the third page without animation moves the filled dot to the right.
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
            // Each top is i times (height + 1), so a 1 px gap follows each item. getBottom() is
            // the first row below the item, which is that gap, and it must be painted 0xFFF0F0F0.
            assertEquals(i * (item.getHeight() + 1), item.getTop());
            assertEquals(0xFFF0F0F0, shot.getPixel(item.getWidth() / 2, item.getBottom()));
        }
        // bars drawn right of each item get their room there
        Rect room = new Rect();
        new DividerItemDecoration(activity, 1, 2, Color.BLACK).getItemOffsets(room, list.getChildAt(0), list, new RecyclerView.State());
        assertEquals(new Rect(0, 0, 2, 0), room);
    }

    @Test
    public void aTabButtonShowsItsSelectedIconAndColourAndABadge() {
        MenuTabButtonView tab = new MenuTabButtonView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.icon_normal, "@drawable/wbf_share_weixin").addAttribute(R.attr.icon_selected, "@drawable/wbf_share_sina")
                .addAttribute(R.attr.text, "Wo").addAttribute(R.attr.text_size, "30px")
                .addAttribute(R.attr.text_normal_color, "#FF888888").addAttribute(R.attr.text_selected_color, "#FF2F80C8").build());
        // normal icon and text, selected icon and text, badge
        int[] colours = {0xFF2DC100, 0xFF888888, 0xFFE6162D, 0xFF2F80C8, 0xFFF92400};
        // Unselected, only the normal icon and text colours appear. Selected with a badge gives
        // "00111".
        assertEquals("11000", seen(tab, colours));
        tab.setIsSelect(true);
        tab.setHasNew(true);
        assertEquals("00111", seen(tab, colours));
        activity.setContentView(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // Once attached, with the invalidation flag cleared, removing the badge must invalidate
        // the view so the next draw drops it.
        shadowOf(tab).clearWasInvalidated();
        tab.setHasNew(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(tab).wasInvalidated());
        // one built in code, with no icons, measures and draws its label
        drawn(new MenuTabButtonView(activity));
    }

    @Test
    public void aTabLabelReadsItsAttributesAndFadesToTheIconColour() {
        ChangeColorIconWithTextView tab = new ChangeColorIconWithTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "Wo").addAttribute(R.attr.text_size, "30px")
                .addAttribute(R.attr.icon_src, "@mipmap/ic_launcher").addAttribute(R.attr.icon_color, "#FF2F80C8").build());
        // By default only the 0xFF333333 label shows. At alpha 0.5 the label is a blend, so
        // neither pure colour appears. At alpha 1 only the icon colour shows.
        assertEquals("10", seen(tab, 0xFF333333, 0xFF2F80C8));
        tab.setIconAlpha(0.5f);
        assertEquals("00", seen(tab, 0xFF333333, 0xFF2F80C8));
        tab.setIconAlpha(1);
        assertEquals("01", seen(tab, 0xFF333333, 0xFF2F80C8));
        Paint paint = new Paint();
        paint.setTextSize(30);
        Rect text = new Rect();
        paint.getTextBounds("Wo", 0, 2, text);
        Bitmap shot = drawn(tab);
        // where counts inclusive edges, so even a perfect match is one pixel narrower than the
        // measured text. The 4 px tolerance covers that and glyph edges.
        assertEquals(text.width(), where(shot, 0xFF2F80C8).width(), 4);
        // the icon above the label takes the colour too
        assertEquals(0xFF2F80C8, shot.getPixel(60, (120 - text.height()) / 2));
    }

    @Test
    public void aTabPullsToRefreshOnlyWhileNotScrolled() throws Exception {
        View tab = AppStartTest.launch(new Intent(Intent.ACTION_MAIN)).getCurrentFragment().getView();
        ScrollSwipeRefreshLayout layout = (ScrollSwipeRefreshLayout) tab.findViewById(R.id.swipeRefreshLayout);
        // A 300 px downward drag (10 × 30) must not refresh while the inner group is scrolled 2
        // px, yet must refresh at a scroll of 1 px.
        layout.getViewGroup().scrollTo(0, 2);
        swipe(layout, 0, 30);
        assertFalse(layout.isRefreshing());
        layout.getViewGroup().scrollTo(0, 1);
        swipe(layout, 0, 30);
        assertTrue(layout.isRefreshing());
    }
}
