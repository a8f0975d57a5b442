/*
 * Phone-number input that regroups its characters with spaces as the user types and shows a clear
 * icon in the right compound-drawable slot. The view is its own focus and text listener. Focus
 * changes and onTextChanged decide whether the icon is visible. afterTextChanged strips the
 * spaces, reformats with formatMobileNo, writes the text back and reports the bare number to
 * mobileNoListener. A touch released inside the icon's column empties the field, which runs the
 * same listener path again.
 */
package com.vallalor.common.widget.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.vallalor.common.R;
import com.vallalor.common.util.DisplayUtil;

/**
 * 手机号码输入框
 */
public class MobileEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {

    private MobileNoListener mobileNoListener;

    private Drawable clearIcon;
    private boolean focused;

    public MobileEditText(Context context) {
        this(context, null);
    }

    public MobileEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MobileEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    /**
     * 初始化clear图标.
     */
    private void initClearIcon() {
        // Index 2 is the right drawable. One given in XML is kept as the clear icon; otherwise the
        // bundled drawable is used.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.ic_edit_clear);
        }
        int iconSize = DisplayUtil.dipToPx(getContext(), 20);
        // setCompoundDrawables draws with each drawable's own bounds, so the icon gets a 20dp
        // square before it is ever attached.
        clearIcon.setBounds(0, 0, iconSize, iconSize);
        setClearIconVisible(false);
        // A view holds one focus listener, so a later setOnFocusChangeListener call replaces this
        // one and the icon stops following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * 手点点了文本框中的清除按钮时，清除编辑器中的内容.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The band from getWidth() minus the total right padding to getWidth() minus the
                // plain right padding is the column the right drawable occupies. Only X is
                // checked, so a tap at any height in that column counts.
                boolean touchable = event.getX() > (getWidth()
                        - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                }
            }
        }
        // The event still reaches EditText, so normal cursor and focus handling run after the
        // field is cleared.
        return super.onTouchEvent(event);
    }

    /**
     * 当{@link MobileEditText}获取到焦点，并且编辑器中有内容的时候才显示"×"以提供一键删除的功能.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Left, top and bottom drawables are passed back unchanged; only the right slot switches
        // between the icon and null.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * Set just before this class's own setText, so the afterTextChanged call that setText triggers
     * only resets the flag instead of reformatting in a loop.
     */
    boolean formatting = false;

    @Override
    public void afterTextChanged(final Editable s) {
        if (formatting) {
            formatting = false;
        } else {
            CharSequence formatted = formatMobileNo(getMobileNo());
            formatting = true;
            setText(formatted);
            // An empty field is reported to nobody; the listener only hears non-empty numbers.
            if (getText() == null || getText().length() == 0) {
                setSelection(0);
            } else {
                setSelection(getText().length());
                if (mobileNoListener != null) {
                    mobileNoListener.onMobileNoChanged(getMobileNo());
                }
            }
        }
    }

    /**
     * 格式化手机号
     *
     * @param mobileNo 手机号
     * @return 格式化空格的手机号
     */
    public CharSequence formatMobileNo(String mobileNo) {
        CharSequence formatted = null;
        if (mobileNo != null) {
            StringBuffer mobileNoBuffer = new StringBuffer();
            for (int i = 0; i < mobileNo.length(); i++) {
                mobileNoBuffer.append(mobileNo.charAt(i));
                // (i + 1) % 4 == 3 holds at i = 2, 6 and 10, so "13812345678" becomes "138 1234
                // 5678". No space follows the last character, and a null input returns null.
                if ((i + 1) % 4 == 3 && i != mobileNo.length() - 1) {
                    mobileNoBuffer.append(' ');
                }
            }
            formatted = mobileNoBuffer.toString();
        }
        return formatted;
    }

    /**
     * 抖动动画.
     */
    public void shake() {
        Animation shakeAnimation = createShakeAnimation(5);
        startAnimation(shakeAnimation);
    }

    public static Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        // The animation moves the view 0 to 10 pixels on X. CycleInterpolator(counts) turns that
        // into counts back-and-forth swings within the 1000 ms duration.
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public String getMobileNo() {
        Editable eText = super.getText();
        // Removing every space undoes formatMobileNo, so this value is what the listener receives.
        return eText == null ? null : eText.toString().replace(" ", "");
    }

    /**
     * 设置手机号码变动监听器
     *
     * @param mobileNoListener 手机号码变动监听器
     */
    public void setMobileNoListener(MobileNoListener mobileNoListener) {
        this.mobileNoListener = mobileNoListener;
    }

}
