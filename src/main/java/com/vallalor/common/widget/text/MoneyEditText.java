/*
 * Edit text that keeps a numeric money value alongside its display. Every setText parses the input
 * with MoneyUtil.parseNumber into money and shows it with grouping separators. startAnimation
 * counts the display up from zero to money by posting MoneyTickRunnable through a Handler every 15
 * ms. The runnable reads and writes currentMoney, targetMoney and step directly and calls setText
 * on each tick.
 */
package com.vallalor.common.widget.text;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.vallalor.common.util.MoneyUtil;

import java.text.DecimalFormat;

/**
 * 带有金额的editText
 *
 */
public class MoneyEditText extends EditText {

    /**
     * 当前数字, 目标数字, 步长, 以及动画的handler
     */
    double currentMoney, targetMoney, step;
    Runnable animRunnable = null;
    Handler handler;

    private String chinaMoney;// 中国格式的金额
    private double money;
    private DecimalFormat decimalFormat;

    public MoneyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MoneyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoneyEditText(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(text)) {
            super.setText(text, type);
            money = 0.0;
        } else {
            money = MoneyUtil.parseNumber(text.toString()).doubleValue();
            // Created on first use, so the formatter exists even when setText runs during the
            // superclass constructor.
            if (decimalFormat == null) {
                decimalFormat = new DecimalFormat("###,###,##0.##");
            }
            // The pattern groups by thousands and keeps at most two decimals, so 1234567.891 shows
            // as "1,234,567.89" and 5 shows as "5".
            chinaMoney = decimalFormat.format(money);
            super.setText(chinaMoney, type);
        }
    }

    public void setHintSize(int size) {
        CharSequence input = getHint();
        if (!TextUtils.isEmpty(input)) {
            SpannableString string = new SpannableString(input);
            // The second argument makes size a dip value. The span covers the whole hint, and an
            // empty hint is left alone.
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(size, true);
            string.setSpan(absoluteSizeSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.setHint(new SpannedString(string));
        }
    }

    private void initAnimation() {
        handler = new Handler();
        animRunnable = new MoneyTickRunnable(this);
    }

    public void startAnimation() {
        if (handler == null || animRunnable == null) {
            initAnimation();
        }
        currentMoney = 0.0;
        targetMoney = money;
        // Truncated to a whole number. For a target of 1000, step is 47, which gives 22 ticks, the
        // last one clamped to 1000 by MoneyTickRunnable.
        step = (int) (targetMoney / 21.0);// 计算步长
        // 步长取整为0时直接跳到目标金额, 避免动画无法结束
        if (step == 0) {
            step = targetMoney;
        }
        handler.postDelayed(animRunnable, 15);
    }

    public boolean isAnimating() {
        // Before any animation, both values are 0, so this reports false.
        return currentMoney != targetMoney;
    }

    public double getMoney() {
        return money;
    }

    /**
     * Stores the value only; the shown text changes only through setText.
     */
    public void setMoney(double money) {
        this.money = money;
    }

    public String getChinaMoney() {
        return chinaMoney;
    }

    public void setChinaMoney(String chinaMoney) {
        this.chinaMoney = chinaMoney;
    }
}
