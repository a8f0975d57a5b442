/*
 * Edit text that inserts a separator string at configured positions in its content. The
 * two-argument constructor reads spaceChar and a comma-separated spaceIndex list from XML into
 * indexList, then installs SpaceTextWatcher, which reads these fields and the listener directly.
 * The other constructors keep a single-space separator, an empty list and no watcher unless
 * addFormatWatcher is called.
 */
package com.vallalor.common.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.vallalor.common.R;

import java.util.ArrayList;
import java.util.List;

public class SpaceEditText extends EditText {

    String spaceChar = " ";
    private String spaceIndexes = "";
    List<Integer> indexList = new ArrayList<>();
    OnAfterTextChangedListener afterTextChangedListener = null;

    public SpaceEditText(Context context) {
        super(context);
    }

    public SpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpaceEditText);
        spaceChar = ta.getString(R.styleable.SpaceEditText_spaceChar);
        spaceIndexes = ta.getString(R.styleable.SpaceEditText_spaceIndex);
        ta.recycle();
        // "4,8" yields [4, 8]. Each piece goes straight to Integer.parseInt, so "4, 8" or a
        // non-number throws NumberFormatException.
        if (!TextUtils.isEmpty(spaceIndexes)) {
            String[] arr = spaceIndexes.split(",");
            for (String index : arr) {
                indexList.add(Integer.parseInt(index));
            }
        }
        System.out.println("spaceChar:" + spaceChar);
        System.out.println("indexList:" + indexList);
        addFormatWatcher();
    }

    public SpaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a TextWatcher to the text editor
     */
    public void addFormatWatcher() {
        this.addTextChangedListener(new SpaceTextWatcher(this));
    }

    public String getPlainText() {
        // Removes every occurrence of spaceChar, wherever it sits.
        return getText().toString().replace(spaceChar, "");
    }

    /*********************************************************
     * After TextChanged Listener*
     */
    public void setAfterTextChangedListener(OnAfterTextChangedListener afterTextChangedListener) {
        // The listener receives the text without separators after edits.
        this.afterTextChangedListener = afterTextChangedListener;
    }

    public interface OnAfterTextChangedListener {
        void onAfterTextChanged(String text);
    }
}
