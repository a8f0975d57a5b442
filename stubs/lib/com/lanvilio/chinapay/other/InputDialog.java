// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.other.InputDialog
// (its input dialog): a plain dialog with one text field whose OK button puts the
// text into the given EditText.
package com.lanvilio.chinapay.other;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvilio.chinapay.util.Utils;

public class InputDialog extends Dialog {
    private int width;
    private int height;
    private boolean secure;
    private int maxLen;
    private EditText target;

    public InputDialog(Context context, int width, int height, boolean secure, boolean filter, int maxLen,
                       View anchor, int kbType, EditText target, Button button, String result) {
        super(context);
        this.width = width;
        this.height = height;
        this.secure = secure;
        this.maxLen = maxLen;
        this.target = target;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Utils.currentDialog = null;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(getContext());
        input.setInputType(secure ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        layout.addView(input);
        Button ok = new Button(getContext());
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.setText(input.getText());
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(width, height);
    }
}
