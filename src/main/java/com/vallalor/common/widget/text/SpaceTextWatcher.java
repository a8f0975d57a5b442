/*
 * Reformats a SpaceEditText on each edit. beforeTextChanged records the old length, and
 * onTextChanged compares it with the new length to choose the insert or delete path, rebuilds the
 * text with insertSpaces, writes it back and restores the cursor. selfChanging marks the nested
 * callback caused by this watcher's own setText so that pass is skipped.
 */
package com.vallalor.common.widget.text;

import android.text.Editable;
import android.text.TextWatcher;

class SpaceTextWatcher implements TextWatcher {

    final SpaceEditText editText;
    private boolean selfChanging = false;
    private int previousLength = 0;

    SpaceTextWatcher(SpaceEditText spaceEditText) {
        this.editText = spaceEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        previousLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int currentLength = s.length();
        if (selfChanging) {
            selfChanging = false;
            return;
        }
        int position = editText.getSelectionEnd();
        if (previousLength < currentLength) { // 插入
            selfChanging = true;
            String text = insertSpaces(s.toString());
            int curr = position;
            // Inserting can push a separator in front of the cursor; when the character before the
            // cursor is a separator, the cursor steps past it. These checks compare only the first
            // character of spaceChar.
            if (curr > 0 && curr < text.length()
                    && text.charAt(curr - 1) == editText.spaceChar.charAt(0)) {
                curr++; // 位置加一
            }
            editText.setText(text);
            // 保持光标位置不变
            if (position < currentLength) {
                editText.setSelection(curr);
            } else {
                // 光标设置到尾部
                editText.setSelection(text.length());
            }
        } else { // 删除...
            // Equal lengths, such as replacing one character, also take this path.
            selfChanging = true;
            String value = s.toString();
            int curr = position;
            // A deletion that leaves a separator just before the cursor removes it too.
            // Backspacing "4" in "123 4" leaves "123 ", which becomes "123" with the cursor at 3.
            if (position > 0
                    && value.charAt(position - 1) == editText.spaceChar
                            .charAt(0)) {
                value = value.substring(0, position - 1)
                        + value.substring(position);
                curr = position - 1;
            }
            String text = insertSpaces(value);
            editText.setText(text);
            // 保持光标位置不变
            if (position < currentLength) {
                editText.setSelection(curr);
            } else {
                // 光标设置到尾部
                editText.setSelection(text.length());
            }
        }
    }

    /**
     * 按照index列表插入间隔符
     */
    private String insertSpaces(String s) {
        // Strips all separators first, then puts spaceChar before each character whose index in
        // the stripped text is in indexList. With [3, 7], "12345678" becomes "123 4567 8".
        char[] chars = s.replace(editText.spaceChar, "")
                .toCharArray();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            if (editText.indexList.contains(i)) {
                text.append(editText.spaceChar);
            }
            text.append(chars[i]);
        }
        return text.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (selfChanging || null == editText.afterTextChangedListener)
            return;

        editText.afterTextChangedListener.onAfterTextChanged(s.toString()
                .replace(editText.spaceChar, ""));
    }
}
