/*
 * Password input whose right compound drawable is an eye icon that switches between masked and
 * plain text. initIcons loads both icons and calls togglePasswordVisibility once, so the field
 * starts masked with the closed eye. After that, each touch released in the icon's column toggles
 * the mode again.
 */
package com.vallalor.common.widget.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.vallalor.common.R;
import com.vallalor.common.util.DisplayUtil;

/**
 * 密码输入框. 带明文密文切换功能
 *
 */
public class PasswordEditText extends EditText {

    /**
     * Tells what the next toggle will do: false masks the text and true reveals it. The flag flips
     * after every toggle.
     */
    private boolean showPasswordOnToggle = false;
    private Drawable eyeOpenIcon;
    private Drawable eyeCloseIcon;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIcons();
    }

    /**
     * 初始化图标.
     */
    private void initIcons() {
        eyeOpenIcon = getResources().getDrawable(R.drawable.ic_eye_open);
        eyeCloseIcon = getResources().getDrawable(R.drawable.ic_eye_close);
        // Both icons need bounds because setCompoundDrawables draws with them. Any right drawable
        // given in XML is replaced by these icons.
        int iconSize = DisplayUtil.dipToPx(getContext(), 20);
        eyeOpenIcon.setBounds(0, 0, iconSize, iconSize);
        eyeCloseIcon.setBounds(0, 0, iconSize, iconSize);
        togglePasswordVisibility();
    }

    /**
     * 点击右侧图标时切换明文密文显示.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // X must lie between the start of the total right padding and the plain right
                // padding, which is the strip holding the right drawable. Height is not checked.
                boolean touchable = event.getX() > (getWidth()
                        - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    togglePasswordVisibility();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 切换明文密文显示, 并显示相应的和正确的图标.
     */
    private void togglePasswordVisibility() {
        Drawable right;
        if (showPasswordOnToggle) {
            this.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            right = eyeOpenIcon;
        } else {
            this.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            right = eyeCloseIcon;
        }
        // The other three drawable slots are passed back unchanged.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
        showPasswordOnToggle = !showPasswordOnToggle;
        this.postInvalidate();
        Editable text = getText();
        if (text != null) {
            // Puts the cursor after the last character once the display mode has switched.
            Selection.setSelection(text, text.length());
        }
    }
}
