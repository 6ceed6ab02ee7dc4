/*
 * Builds a two-button confirmation dialog whose title, message and positive-button label come from
 * the arguments set in newInstance. The negative button only closes the dialog. The positive
 * button closes it and then calls the OnConfirmListener given to setOnClickListener. The listener
 * is kept only in a field, not in the arguments Bundle.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class ConfirmDialog extends DialogFragment {
    public static ConfirmDialog newInstance(String title, String hint, String btnRightName) {
        ConfirmDialog dialog = new ConfirmDialog();

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TITLE, title);
        bundle.putString(PARAM_HINT, hint);
        bundle.putString(PARAM_BTN_RIGHT_NAME, btnRightName);
        dialog.setArguments(bundle);

        return dialog;
    }

    public static final String TAG = "ConfirmDialog";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_HINT = "hint";
    public static final String PARAM_BTN_RIGHT_NAME = "btnRightName";

    private OnConfirmListener mOnClickListener; //回调函数

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = "提示";
        String hint = "";
        String btnRightName = "确认";
        // The defaults apply only when no arguments Bundle exists, which means the fragment was
        // not made through newInstance. A null passed to newInstance stays null and does not fall
        // back to a default.
        if (getArguments() != null) {
            title = getArguments().getString(PARAM_TITLE);
            hint = getArguments().getString(PARAM_HINT);
            btnRightName = getArguments().getString(PARAM_BTN_RIGHT_NAME);
        }

        // Cancelling is not reported to the listener; the dialog just closes.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        // The dialog is dismissed before the callback runs. Without a listener (none set, or the
        // dialog re-created) confirming only closes it.
        builder.setPositiveButton(btnRightName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (mOnClickListener != null) {
                    mOnClickListener.OnConfirm();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle(title);
        dialog.setMessage(hint);
        return dialog;
    }

    /**
     * 设置回调函数，供Activity调用
     **/
    public void setOnClickListener(@Nullable OnConfirmListener listener) {
        mOnClickListener = listener;
    }

    public interface OnConfirmListener {
        void OnConfirm();
    }
}
