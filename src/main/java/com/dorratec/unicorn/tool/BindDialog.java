/*
 * Builds a DialogFragment whose title, message and confirm text come from the argument Bundle that
 * newInstance fills. Keeping them as arguments lets the framework restore them when it recreates
 * the fragment. onCreateDialog reads them back into an AlertDialog with a fixed cancel button, and
 * the confirm button dismisses the dialog before calling the listener given to setOnClickListener.
 */
package com.dorratec.unicorn.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Asks a first-time user to bind a phone or WeChat. Title, message and button text come from the
 * arguments set by newInstance; the listener runs after the dialog closes.
 */
public class BindDialog extends DialogFragment {
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_BTN_NAME = "btnName";

    /**
     * Not kept in the arguments, so a fragment recreated by the framework has no listener, and
     * confirm then only dismisses.
     */
    private OnConfirmListener mOnClickListener;

    public static BindDialog newInstance(String title, String message, String btnName) {
        BindDialog dialog = new BindDialog();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TITLE, title);
        bundle.putString(PARAM_MESSAGE, message);
        bundle.putString(PARAM_BTN_NAME, btnName);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString(PARAM_TITLE));
        builder.setMessage(getArguments().getString(PARAM_MESSAGE));
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        builder.setPositiveButton(getArguments().getString(PARAM_BTN_NAME), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss runs before the callback, so the listener acts while the dialog is
                // already closing; a null listener makes confirm just close it.
                dismiss();
                if (mOnClickListener != null) {
                    mOnClickListener.OnConfirm();
                }
            }
        });
        return builder.create();
    }

    public void setOnClickListener(@Nullable OnConfirmListener listener) {
        mOnClickListener = listener;
    }

    public interface OnConfirmListener {
        void OnConfirm();
    }
}
