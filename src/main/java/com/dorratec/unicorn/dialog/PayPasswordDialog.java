/*
 * onCreateDialog builds an AlertDialog in style myDialog1 around dialog_pay_password and pins its
 * window to the bottom at full screen width. The close icon only dismisses, while
 * PayPasswordView's finish callback dismisses and then passes the digits on to the listener set
 * through setOnInputFinishListener. That listener is a plain field, not part of the arguments, so
 * it must be set on the instance before showing, and an instance recreated by the framework starts
 * without one.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.pay.keyboard.PayPasswordView;

/**
 * Bottom sheet asking for the 6-digit pay password on the number keyboard of PayPasswordView.
 * When the sixth digit is entered the sheet closes and the listener gets the digits.
 */
public class PayPasswordDialog extends DialogFragment {
    public static final String TAG = "PayPasswordDialog";

    private OnInputFinishListener mOnInputFinishListener;

    /**
     * Takes no arguments; the framework also recreates the fragment through the public no-argument
     * constructor.
     */
    public static PayPasswordDialog newInstance() {
        return new PayPasswordDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog1);
        // Inflated with no parent because the builder places the view itself.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_pay_password, null);
        builder.setView(dialogView);
        ImageView ivDelete = dialogView.findViewById(R.id.iv_delete);
        PayPasswordView payPasswordView = dialogView.findViewById(R.id.payPasswordView);

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way calls no listener, so the caller learns nothing of a cancel.
                dismiss();
            }
        });

        payPasswordView.setOnInputFinishListener(new PayPasswordView.OnPayPwdInputFinishListener() {
            @Override
            public void onInputFinish(String strPsw) {
                // The sheet is closed before the listener runs; with no listener set, the digits
                // are dropped.
                dismiss();
                if (mOnInputFinishListener != null) {
                    mOnInputFinishListener.onInputFinish(strPsw);
                }
            }
        });

        AlertDialog dialog = builder.create();
        // The window exists once create has run, so these attributes are set before the dialog is
        // shown and apply when it appears.
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialogAnim1);
        WindowManager.LayoutParams params = win.getAttributes();
        // Zero offsets keep the sheet flush with the bottom edge that the BOTTOM gravity chose.
        params.x = 0;
        params.y = 0;
        // The full display width in pixels, e.g. 1080 on a 1080-pixel-wide screen, so the sheet
        // spans the screen.
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        return dialog;
    }

    public void setOnInputFinishListener(@Nullable OnInputFinishListener listener) {
        mOnInputFinishListener = listener;
    }

    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }
}
