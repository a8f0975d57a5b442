/*
 * Draws a divider band after each visible RecyclerView child and reserves the same space in its
 * item offsets. The divider comes from the theme's listDivider drawable, from a drawable resource,
 * or from a filled rectangle in a given color. onDraw routes to drawHorizontal or drawVertical by
 * orientation. Each method paints the drawable and the paint whenever they are non-null.
 * Orientation 1 puts the band on each item's right and 0 puts it below; any other value throws.
 */
package com.prinebex.wealth.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description : 添加分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single-attribute array, so index 0 of the TypedArray holds the theme's listDivider drawable.
     */
    private static final int[] DIVIDER_ATTRS = {android.R.attr.listDivider};

    private Paint paint;
    private Drawable divider;
    /**
     * Band thickness in pixels, shared by getItemOffsets and both draw methods; it defaults to 2.
     */
    private int dividerSize;
    private int orientation;
    public DividerItemDecoration(Context context,int orientation){
        dividerSize = 2;
        if (orientation != 1 && orientation != 0){
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        // The theme drawable is loaded here for every constructor, because the others chain to
        // this one before applying their own settings.
        final TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }
    public DividerItemDecoration(Context context,int orientation,int resId){
        this(context,orientation);
        divider = ContextCompat.getDrawable(context,resId);
        // The drawable's intrinsic height sets the thickness, and it is also used as the width
        // when orientation is 1.
        dividerSize = divider.getIntrinsicHeight();
    }
    public DividerItemDecoration(Context context, int orientation, int size, int color) {
        // divider keeps the theme drawable from the chained constructor, so both it and the paint
        // fill the same band.
        this(context, orientation);
        dividerSize = size;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }



    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves dividerSize pixels where onDraw puts the divider: right of each item with 1,
        // below it with 0.
        if (orientation == 1) {
            outRect.set(0,0,dividerSize,0);
        } else {
            outRect.set(0,0,0,dividerSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // 1：分割线画在每个子项右侧；0：画在底部
        if (orientation == 1) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }


    /**
     * The band spans the parent's padded width and starts under each child's bottom margin; e.g.
     * child bottom 100, margin 4, size 2 gives top 104 and bottom 106.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * The band spans the parent's padded height and starts past each child's right margin; e.g.
     * child right 200, margin 0, size 2 gives left 200 and right 202.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
