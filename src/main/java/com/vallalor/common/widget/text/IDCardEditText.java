package com.vallalor.common.widget.text;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 身份证号码输入框，按6-8-4分组显示。
 */
public class IDCardEditText extends EditText {

    /**
     * Read by IdCardTextWatcher, which calls it with the number without spaces.
     */
    IDCardNoListener idCardNoListener;

    public IDCardEditText(Context context) {
        this(context, null);
    }

    public IDCardEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public IDCardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(new IdCardTextWatcher(this));
    }

    /**
     * 格式化身份证号
     *
     * @param idCardNo 身份证号
     * @return 格式化空格的身份证号
     */
    public CharSequence formatIDCardNo(String idCardNo) {
        CharSequence formatted = null;
        if (idCardNo != null) {
            StringBuffer idCardNoBuffer = new StringBuffer();
            // A space follows the 6th and the 14th character but never the last one:
            // "110101199003070011" gives "110101 19900307 0011". Null input returns null.
            for (int i = 0; i < idCardNo.length(); i++) {
                idCardNoBuffer.append(idCardNo.charAt(i));
                if ((i == 5 || i == 13) && i != idCardNo.length() - 1) {
                    idCardNoBuffer.append(' ');
                }
            }
            formatted = idCardNoBuffer.toString();
        }
        return formatted;
    }

    /**
     * Returns the text with all spaces removed, or null when there is no text.
     */
    public String getIDCardNo() {
        Editable eText = super.getText();
        return eText == null ? null : eText.toString().replace(" ", "");
    }

    /**
     * 设置身份证号码变动监听器
     *
     * @param idCardNoListener 身份证号码变动监听器
     */
    public void setIDCardNoListener(IDCardNoListener idCardNoListener) {
        this.idCardNoListener = idCardNoListener;
    }
}
