/*
 * Draws one dot per page in a centred row and fills the dot of the current page. bindPager makes
 * this view the pager's page change listener and stores the page count and current index;
 * onPageSelected then moves the filled dot, and every pager callback is passed on to the listener
 * set by setOnPageChangeListener. onMeasure and onDraw both use dotsWidth, so the measured size
 * and the drawn row agree.
 */
package com.prinebex.wealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one dot a page in a row, the current page filled and the others outlined. It
 * follows the bound pager's page changes and passes them on to its own listener.
 */
public class CirclePageIndicator extends View implements PagerController {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int itemsCount;
    private int currentItem;
    private float radius;
    private float gap;
    private Paint fillPaint;
    private Paint strokePaint;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.WHITE);
    }

    /**
     * Binds the pager with as many dots as its adapter has pages; the adapter must be set first.
     */
    @Override
    public void setViewPager(ViewPager viewPager) {
        bindPager(viewPager, viewPager.getAdapter().getCount());
    }

    @Override
    public void bindPager(ViewPager viewPager, int itemsCount) {
        // Unhooks the previous pager so it stops driving this view.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        this.itemsCount = itemsCount;
        viewPager.addOnPageChangeListener(this);
        // Position 7 with 3 dots selects dot 1, which lets a pager with more positions than dots
        // cycle through them; max(..., 1) avoids dividing by zero with no dots.
        currentItem = viewPager.getCurrentItem() % Math.max(itemsCount, 1);
        requestLayout();
        invalidate();
    }

    /**
     * Turns the pager to the page; the dot follows through onPageSelected.
     */
    @Override
    public void setCurrentItem(int currentItem) {
        // A pager must be bound first.
        viewPager.setCurrentItem(currentItem);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the page count and the current page from the pager again, after its adapter changed.
     */
    @Override
    public void reset() {
        // Needs a bound pager whose adapter is set; reruns bindPager with the adapter's new count.
        bindPager(viewPager, viewPager.getAdapter().getCount());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentItem = position % Math.max(itemsCount, 1);
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width fits the dot row and height one dot with its stroke, both plus padding;
        // resolveSize then fits them to the parent's limits.
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(dotsWidth());
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius + strokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float dotsWidth() {
        // At density 1 with 3 dots: 3 × 8 + 2 × 8 + 1 = 41 px. The stroke is added once, half on
        // each end, so outer outlines are not clipped.
        return itemsCount == 0 ? 0 : itemsCount * 2 * radius + (itemsCount - 1) * gap + strokePaint.getStrokeWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsCount == 0) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the row in the content area, then steps in half a stroke and one radius to the
        // first centre.
        float cx = getPaddingLeft() + (contentWidth - dotsWidth()) / 2 + strokePaint.getStrokeWidth() / 2 + radius;
        float cy = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < itemsCount; i++) {
            // Both paints are white, so fill versus outline alone marks the current page.
            canvas.drawCircle(cx, cy, radius, i == currentItem ? fillPaint : strokePaint);
            cx += 2 * radius + gap;
        }
    }
}
