// Stand-in for the material-dialogs library: AlertDialogWrapper.Builder, built over
// android.app.AlertDialog with the members the app calls, plus autoDismiss(false) (a button click
// then calls its listener without dismissing the dialog).
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class AlertDialogWrapper {

    public static class Builder {
        private final AlertDialog.Builder builder;
        private boolean autoDismiss = true;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public Builder setMessage(int messageRes) {
            builder.setMessage(messageRes);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            builder.setPositiveButton(textRes, listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            builder.setNegativeButton(textRes, listener);
            return this;
        }

        /**
         * This stub shows a framework AlertDialog, unlike the library, whose builder shows its own
         * MaterialDialog.
         */
        public AlertDialog show() {
            AlertDialog dialog = builder.show();
            if (!autoDismiss) {
                // The framework's own button handler dismisses after the listener; replace it.
                keepOpenOnClick(dialog, DialogInterface.BUTTON_POSITIVE, positiveListener);
                keepOpenOnClick(dialog, DialogInterface.BUTTON_NEGATIVE, negativeListener);
            }
            return dialog;
        }

        private static void keepOpenOnClick(final AlertDialog dialog, final int which,
                                            final DialogInterface.OnClickListener listener) {
            Button button = dialog.getButton(which);
            if (button == null) {
                return;
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
