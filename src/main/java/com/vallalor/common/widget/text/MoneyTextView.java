/*
 * Money display built from three parts: a preamble, MoneyUtil.formatMoney of the amount, and a
 * suffix, with the preamble and suffix read from XML attributes. Every non-empty setText parses
 * its text into money and saves the earlier amount in previousMoney. animateFromPrevious and
 * animateFromZero run a ValueAnimator whose frames come back through setText via
 * MoneyAnimatorListener, so each frame is formatted the same way.
 */
package com.vallalor.common.widget.text;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.vallalor.common.R;
import com.vallalor.common.util.MoneyUtil;

public class MoneyTextView extends TextView {

    private String preamble;
    private String suffix;
    private float money;
    private float previousMoney;

    /**
     * Animation length in milliseconds, replaced by the mtvDuration attribute when it is present.
     */
    private int duration = 500;

    private String formattedText;

    public MoneyTextView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public MoneyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attr, int defStyle) {
        //set filters on number of characters
        InputFilter[] filterArray = new InputFilter[1];
        // Replaces any earlier filters. TextView also applies filters in setText, so the full
        // string, preamble and suffix included, is cut at 14 characters.
        filterArray[0] = new InputFilter.LengthFilter(14);
        this.setFilters(filterArray);

        // Load attributes
        if (attr != null) {
            final TypedArray a = context.obtainStyledAttributes(
                    attr, R.styleable.MoneyTextView);
            preamble = a.getString(R.styleable.MoneyTextView_mtvPreamble);
            suffix = a.getString(R.styleable.MoneyTextView_mtvLater);
            duration = a.getInt(R.styleable.MoneyTextView_mtvDuration, duration);
            a.recycle();
        }

        // Missing attributes become empty strings, so String.format does not print them as "null".
        if (TextUtils.isEmpty(preamble)) {
            preamble = "";
        }
        if (TextUtils.isEmpty(suffix)) {
            suffix = "";
        }

        // Redraws the initial amount of 0 now that preamble and suffix are set.
        setText(String.valueOf(money));
    }

    /***
     * Returns the money value shown by this view
     * */
    public double getMoney() {
        return money;
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(text)) {
            // Empty text zeroes money but leaves previousMoney untouched.
            this.money = 0;
        } else {
            // This also runs on each animation frame, so after an animation previousMoney holds
            // the value of the frame before the last.
            previousMoney = this.money;
            this.money = MoneyUtil.parseNumber(text.toString()).floatValue();
        }
        this.formattedText = MoneyUtil.formatMoney(this.money);
        super.setText(String.format("%s%s%s", preamble, this.formattedText, suffix), type);
    }

    /***
     * Animate view from previous amount to current amount
     */
    public void animateFromPrevious() {
        animateBetween(previousMoney, money);
    }

    /***
     * Animate view from zero amount to current amount
     */
    public void animateFromZero() {
        animateBetween(0f, money);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateBetween(float from, float to) {
        // A gap of 0.009 or less, under a cent, starts no animation; going from 10.00 to 10.005
        // animates nothing.
        if (Math.abs(from - to) > 0.009d) {
            ValueAnimator animator = ValueAnimator.ofFloat(from, to);
            animator.addUpdateListener(new MoneyAnimatorListener(this));
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(this.duration).start();
        }
    }

}
