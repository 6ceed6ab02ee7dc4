/*
 * Shows a titled dialog with one text field and returns the typed text through OnConfirmListener.
 * newInstance stores the title and hint in the arguments, and onCreateDialog copies them into the
 * layout and wires two buttons. Confirm refuses empty input with a centered toast and keeps the
 * dialog open; otherwise it dismisses and then passes the text to the listener. Cancel just
 * dismisses.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.tool.ToastUtils;

public class SingleInputDialog extends DialogFragment {
    public static final String TAG = "SingleInputDialog";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_HINT = "hint";
    private OnConfirmListener mOnClickListener;
    public static SingleInputDialog newInstance(String title, String hint) {
        SingleInputDialog dialog = new SingleInputDialog();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TITLE, title);
        bundle.putString(PARAM_HINT, hint);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View childView = getActivity().getLayoutInflater().inflate(R.layout.dialog_single_input, null);
        builder.setView(childView);

        final TextView tvTitle = childView.findViewById(R.id.tv_title);
        final EditText etData = childView.findViewById(R.id.et_data);
        final Button btnCancel = childView.findViewById(R.id.btn_cancel);
        final Button btnConfirm = childView.findViewById(R.id.btn_confirm);

        // Without arguments, the title and hint keep whatever the layout defines.
        if (getArguments()!=null){
            tvTitle.setText(getArguments().getString(PARAM_TITLE));
            etData.setHint(getArguments().getString(PARAM_HINT));
        }

        final AlertDialog alertDialog = builder.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected. Whitespace-only text such as two spaces passes
                // TextUtils.isEmpty and is delivered as is.
                if (TextUtils.isEmpty(etData.getText().toString())) {
                    ToastUtils.showCenter("不能为空");
                    return;
                }
                // Dismiss runs before the callback, which reads the text from the field again. A
                // listener must have been set before confirm is tapped.
                dismiss();
                mOnClickListener.OnConfirmClick(v, etData.getText().toString());
            }
        });
        return alertDialog;
    }

    public void setOnClickListener(@Nullable OnConfirmListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public interface OnConfirmListener {
        void OnConfirmClick(View view, String data);
    }

}
