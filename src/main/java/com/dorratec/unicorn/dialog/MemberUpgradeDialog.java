/*
 * Shows a bottom-anchored upgrade dialog with a name and a fee taken from the arguments set in
 * newInstance. The confirm button calls the OnConfirmListener, if one is set, passes it the
 * clicked view, and then dismisses. The cancel button only dismisses. The window is made as wide
 * as the screen, with an enter/exit animation.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorratec.unicorn.R;

public class MemberUpgradeDialog extends DialogFragment {

    /**
     * onCreateDialog reads getArguments() without a null check, so instances have to come from
     * this factory.
     */
    public static MemberUpgradeDialog newInstance(String name, String fee) {
        MemberUpgradeDialog dialog = new MemberUpgradeDialog();

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_NAME, name);
        bundle.putString(PARAM_FEE, fee);
        dialog.setArguments(bundle);

        return dialog;
    }

    public static final String TAG = "MemberUpgradeDialog";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_FEE = "fee";

    private OnConfirmListener mOnClickListener; //回调函数

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The myDialog1 style is passed to the builder as the dialog's theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog1);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_upgrade, null);
        builder.setView(dialogView);
        TextView tvRank = dialogView.findViewById(R.id.tv_rank);
        TextView tvFee = dialogView.findViewById(R.id.tv_fee);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        ImageButton btnCancel = dialogView.findViewById(R.id.btn_cancel);

        tvRank.setText(getArguments().getString(PARAM_NAME));
        tvFee.setText(getArguments().getString(PARAM_FEE));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike ConfirmDialog, the listener, if any, runs before dismissal.
                if (mOnClickListener != null) {
                    mOnClickListener.OnConfirmClick(v);
                }
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        Window win = dialog.getWindow();

        // The attributes object is edited here, and the changes take effect only when
        // setAttributes is called below.
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialogAnim1);
        // With bottom gravity, zero offsets put the window flush against the bottom edge.
        params.x = 0;
        params.y = 0;

        //设置对话框布局区域
        params.width = getResources().getDisplayMetrics().widthPixels;
        // The width is the display width in pixels, so the dialog spans the screen; the height
        // follows the content.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);

        return dialog;
    }

    /**
     * 设置回调函数，供Activity调用
     **/
    public void setOnClickListener(@Nullable OnConfirmListener listener) {
        mOnClickListener = listener;
    }

    public interface OnConfirmListener {
        void OnConfirmClick(View v);
    }
}
