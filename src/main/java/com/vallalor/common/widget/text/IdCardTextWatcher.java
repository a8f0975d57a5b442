/*
 * Reformats an IDCardEditText on every edit. onTextChanged passes getIDCardNo through
 * formatIDCardNo, writes the result back with the cursor at the end, and hands the number to
 * idCardNoListener when the field is not empty.
 */
package com.vallalor.common.widget.text;

import android.text.Editable;
import android.text.TextWatcher;

class IdCardTextWatcher implements TextWatcher {
    final IDCardEditText editText;
    boolean formatting;

    IdCardTextWatcher(IDCardEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The setText call below re-enters this method. Because formatting is true at that point,
        // the nested call only clears the flag instead of formatting again.
        if (formatting) {
            formatting = false;
        } else {
            CharSequence formatted = editText.formatIDCardNo(editText.getIDCardNo());
            formatting = true;
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            if (editText.getText() == null || editText.getText().length() == 0) {
                editText.setSelection(0);
            } else {
                editText.setSelection(editText.getText().length());
                if (editText.idCardNoListener != null) {
                    editText.idCardNoListener.onIDCardNoChanged(editText.getIDCardNo());
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
