/*
 * Shows a member-level dialog filled from values stored by setTitle and setImg. Those values are
 * read once in onCreateDialog, so both setters must run before the dialog is shown. initView binds
 * the views and the confirm button, setData fills them, and pressing confirm dismisses the dialog.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;

public class JPushMemberLeverDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "JPushMemberLeverDialog";
    private TextView tvLevel,tvLevelTitle;
    private ImageView ivLevel;

    private View rootView;

    private String memberTitle;
    private String memberType;
    private String memberGrade;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        rootView = inflater.inflate(R.layout.dialog_jpush_member_level, null);
        builder.setView(rootView);
        // initView must run before setData, because setData writes into the views that initView
        // finds.
        initView();
        setData();

        AlertDialog dialog = builder.create();
        setAlpha(dialog);
        return dialog;
    }

    private void setData() {
        // The two texts are set only when both values are present; otherwise the layout's own text
        // stays.
        if (memberGrade != null && memberTitle != null) {
            tvLevel.setText(memberGrade);
            tvLevelTitle.setText(memberTitle);
            Log.d(TAG, "initDialog: " + memberTitle);
        }
        // "黄金" and "钻石" each pick a dedicated icon, and any other non-null value picks the third
        // icon. If the value is null, the layout's default image stays.
        if (memberType != null) {
            if (memberType.equals("黄金")) {
                ivLevel.setImageResource(R.mipmap.icon_gold_member);
            } else if (memberType.equals("钻石")) {
                ivLevel.setImageResource(R.mipmap.icon_diamond_menber);
            } else {
                ivLevel.setImageResource(R.mipmap.zhizun_menber);
            }
        }
    }

    private void initView() {
        ivLevel = rootView.findViewById(R.id.iv_level);
        tvLevel = rootView.findViewById(R.id.tv_level);
        tvLevelTitle = rootView.findViewById(R.id.tv_member_level);
        Button btnConfirm = rootView.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    private void setAlpha(AlertDialog dialog) {
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(drawable);
    }

    /**
     * Only the confirm button is registered, so every click closes the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * title goes to memberGrade and is shown in tv_level; desc goes to memberTitle and is shown in
     * tv_member_level.
     */
    public void setTitle(String title, String desc) {
        memberGrade = title;
        memberTitle = desc;
    }

    public void setImg(String type) {
        memberType = type;
    }

    public void setMemberLever(String grade) {
    }
}
