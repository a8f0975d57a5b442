/*
 * Custom bottom-menu tab that draws an icon above a text label, with an optional red badge dot.
 * Icons, text and colors come from XML attributes, and init supplies the defaults. onMeasure lays
 * out the icon, text baseline and badge from the measured size and textBounds. onDraw picks the
 * selected or normal icon and color. setIsSelect and setHasNew change state and schedule a redraw.
 */
package com.prinebex.wealth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.prinebex.wealth.R;

public class MenuTabButtonView extends View {

    private Drawable normalIcon;
    private Drawable selectedIcon;
    private String text;
    private int textSize;
    private int normalTextColor;
    private int selectedTextColor;
    private int textBottomMargin;
    private Rect iconBounds;
    private int textX;
    private int textY;
    private Rect textBounds;
    private Paint textPaint;
    private boolean isSelect;
    private boolean hasNew;
    private Paint badgePaint;
    private int badgeX;
    private int badgeY;
    private int badgeRadius;


    public MenuTabButtonView(Context context) {
        super(context);
        init();
    }

    public MenuTabButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        // XML attributes override the init defaults; sizes and colors fall back to them when an
        // attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuTabButtonView);
        normalIcon = a.getDrawable(R.styleable.MenuTabButtonView_icon_normal);
        selectedIcon = a.getDrawable(R.styleable.MenuTabButtonView_icon_selected);
        text = a.getString(R.styleable.MenuTabButtonView_text);
        textSize = a.getDimensionPixelSize(R.styleable.MenuTabButtonView_text_size,textSize);
        normalTextColor = a.getColor(R.styleable.MenuTabButtonView_text_normal_color,normalTextColor);
        selectedTextColor = a.getColor(R.styleable.MenuTabButtonView_text_selected_color,selectedTextColor);
        textBottomMargin = a.getDimensionPixelSize(R.styleable.MenuTabButtonView_text_bottom_margin,textBottomMargin);
        a.recycle();

        textPaint.setTextSize(textSize);
        // textBounds is measured only here, so a view built in code keeps an empty 0x0 rectangle
        // and the layout ignores the text size.
        textPaint.getTextBounds(text,0,text.length(),textBounds);
    }

    /**
     * Defaults are 10sp text, the label "Action", grey normal text and empty icons for a view built
     * in code.
     */
    private void init(){
        text = "Action";
        normalIcon = new ColorDrawable(Color.TRANSPARENT);
        // Both states share one transparent drawable until attributes replace them.
        selectedIcon = normalIcon;
        textSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,10,getResources().getDisplayMetrics());
        textBounds = new Rect();

        normalTextColor = 0xff555555;
        selectedTextColor = 0xffed6d00;

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xff555555);
        textPaint.setAntiAlias(true);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        isSelect = false;
        //设置未读消息提醒框
        badgePaint = new Paint();
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setAntiAlias(true);
        badgePaint.setColor(0xfff92400);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The icon-plus-text block is centred; e.g. width 100, height 60, icon 24x24 and text
        // height 12 give left 38 and top 12.
        int left = (getMeasuredWidth()-normalIcon.getIntrinsicWidth())/2;
        int top = (getMeasuredHeight()-normalIcon.getIntrinsicHeight()-textBounds.height())/2;
        iconBounds = new Rect(
                left,top,left+normalIcon.getIntrinsicWidth(),top+normalIcon.getIntrinsicHeight()
        );
        normalIcon.setBounds(iconBounds);
        selectedIcon.setBounds(iconBounds);

        textX = (getMeasuredWidth()-textBounds.width())/2;
        // The text baseline sits one text height above the bottom, shifted down by the margin;
        // e.g. 60 - 12 + 0 = 48.
        textY = getMeasuredHeight()-textBounds.height()+textBottomMargin;

        // The badge has a 4dp radius and is centred one radius right of the icon's right edge,
        // level with its top.
        badgeRadius = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,4,getResources().getDisplayMetrics());
        badgeX = iconBounds.left+iconBounds.width()+badgeRadius;
        badgeY = iconBounds.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isSelect){
            selectedIcon.draw(canvas);
            // The paint color is reset on every draw because one Paint serves both states.
            textPaint.setColor(selectedTextColor);
            canvas.drawText(text,textX,textY,textPaint);
        }else{
            normalIcon.draw(canvas);
            textPaint.setColor(normalTextColor);
            canvas.drawText(text,textX,textY,textPaint);
        }

        if(hasNew){
            canvas.drawCircle(badgeX,badgeY,badgeRadius,badgePaint);
        }
    }
    public boolean isSelect(){
        return isSelect;
    }

    public void setIsSelect(boolean is_select){
        isSelect = is_select;
        // postInvalidate schedules a redraw without a new layout, because the sizes do not change.
        postInvalidate();
    }

    public boolean hasNew(){
        return hasNew;
    }

    public void setHasNew(boolean has_new){
        hasNew = has_new;
        postInvalidate();
    }
}
