package com.dorratec.unicorn.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds one static ProgressDialog that all callers share.
 */
public class LoadingDialog {

    private static ProgressDialog loadingDialog;

    private static void createDialog(Context context) {
        loadingDialog = new ProgressDialog(context);
    }

    public static void show(Context context) {
        // Each call creates a new dialog and replaces the reference, so the one still shown is
        // closed first; dismiss reaches the most recent one.
        dismiss();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.show();
    }

    public static void dismiss() {
        // Does nothing if show was never called.
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }
}
