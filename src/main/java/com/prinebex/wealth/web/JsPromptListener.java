/*
 * Answers a page prompt with the text typed into the input dialog, so the script's prompt call
 * returns it; the dialog is dismissed here because it was built without auto-dismiss.
 */
package com.prinebex.wealth.web;

import android.support.annotation.NonNull;
import android.webkit.JsPromptResult;

import com.afollestad.materialdialogs.MaterialDialog;

class JsPromptListener implements MaterialDialog.InputCallback {

    final BaseWebFragment fragment;
    final JsPromptResult result;

    JsPromptListener(BaseWebFragment fragment, JsPromptResult result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
        result.confirm(String.valueOf(input));
        dialog.dismiss();
    }
}
