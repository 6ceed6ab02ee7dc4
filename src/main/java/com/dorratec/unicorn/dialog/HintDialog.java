/*
 * Builds a single-button notice dialog from the title, message and button label passed to
 * newInstance. Pressing the button closes the dialog and then calls the OnConfirmListener, if one
 * was set through setOnClickListener. No negative button is added, and outside taps are turned
 * off.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class HintDialog extends DialogFragment {
    public static HintDialog newInstance(String title, String hint, String btnRightName) {
        HintDialog dialog = new HintDialog();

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
        // The defaults are used only when no arguments Bundle was set. Null values passed to
        // newInstance are kept as null.
        if (getArguments() != null) {
            title = getArguments().getString(PARAM_TITLE);
            hint = getArguments().getString(PARAM_HINT);
            btnRightName = getArguments().getString(PARAM_BTN_RIGHT_NAME);
        }

        // The callback runs after dismissal. Without a listener the button only closes the dialog.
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
        // Tapping outside the dialog does not close it. The positive button is the dialog's own
        // way to close.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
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
