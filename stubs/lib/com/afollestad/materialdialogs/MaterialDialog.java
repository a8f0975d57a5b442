// Stand-in for the material-dialogs library: MaterialDialog and its Builder (title, content,
// positive button, input field, progress bar, button/input callbacks, autoDismiss), built over
// android.app.AlertDialog with the members the app calls.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MaterialDialog extends AlertDialog {

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    /**
     * Only onPositive exists here; the library's ButtonCallback also has onNegative, onNeutral and
     * onAny.
     */
    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }
    }

    private final Builder builder;
    private EditText inputView;
    private ProgressBar progressBar;
    private TextView progressLabel;

    MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        if (builder.titleRes != 0) {
            setTitle(builder.titleRes);
        }
        setMessage(builder.content);
        setCancelable(builder.cancelable);
        if (builder.positiveText != null) {
            setButton(DialogInterface.BUTTON_POSITIVE, builder.positiveText, (DialogInterface.OnClickListener) null);
        }
        if (builder.inputCallback != null || builder.progressMax >= 0) {
            setView(buildBody(builder.context));
        }
    }

    private View buildBody(Context context) {
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        body.setPadding(padding, 0, padding, 0);
        if (builder.inputCallback != null) {
            inputView = new EditText(context);
            inputView.setInputType(builder.inputType);
            inputView.setHint(builder.inputHint);
            inputView.setText(builder.inputPrefill);
            body.addView(inputView);
        }
        if (builder.progressMax >= 0) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(builder.progressIndeterminate);
            progressBar.setMax(builder.progressMax);
            body.addView(progressBar);
            if (builder.showMinMax) {
                progressLabel = new TextView(context);
                body.addView(progressLabel);
                updateProgressLabel();
            }
        }
        return body;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button positive = getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            // Replaces the framework's handler, which always dismisses.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPositiveClick();
                }
            });
        }
    }

    private void onPositiveClick() {
        if (builder.buttonCallback != null) {
            builder.buttonCallback.onPositive(this);
        }
        if (builder.inputCallback != null) {
            builder.inputCallback.onInput(this, inputView.getText());
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    public void setProgress(int progress) {
        // Without a progress bar, this stub throws NullPointerException, whereas the library
        // throws IllegalStateException for a dialog built without progress.
        progressBar.setProgress(progress);
        updateProgressLabel();
    }

    public void setMaxProgress(int max) {
        progressBar.setMax(max);
        updateProgressLabel();
    }

    private void updateProgressLabel() {
        if (progressLabel != null) {
            progressLabel.setText(progressBar.getProgress() + "/" + progressBar.getMax());
        }
    }

    public static class Builder {
        final Context context;
        int titleRes;
        CharSequence content;
        CharSequence positiveText;
        boolean autoDismiss = true;
        boolean cancelable = true;
        int inputType;
        CharSequence inputHint;
        CharSequence inputPrefill;
        InputCallback inputCallback;
        ButtonCallback buttonCallback;
        boolean progressIndeterminate;
        int progressMax = -1;
        boolean showMinMax;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputCallback = callback;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.buttonCallback = callback;
            return this;
        }

        public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
            this.progressIndeterminate = indeterminate;
            this.progressMax = max;
            this.showMinMax = showMinMax;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
