/*
 * Shows a full-screen dialog with a transparent background, using the dialog_privacy layout and
 * fixed texts for a title and two buttons. The dialog is not cancelable. Each button reports to
 * the OperationListener given in the constructor and passes the dialog itself. Neither button
 * dismisses the dialog, so the listener decides whether to close it.
 */
package com.dorratec.unicorn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorratec.unicorn.R;

public class HintDialogV2 extends Dialog implements View.OnClickListener{
    private Context context;
    private TextView tvTitle;
    private View verticalDivision;
    private TextView tvConfirm;
    private TextView tvCancel;
    private OperationListener operationListener;

    /**
     * operationListener may be null; both buttons then do nothing.
     */
    public HintDialogV2(Context context,OperationListener operationListener) {
        super(context);
        this.context=context;
        this.operationListener=operationListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_privacy, null));
        Window window = getWindow();
        // 获得透明背景
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // MATCH_PARENT on both axes makes the window fill the screen. With the transparent
        // background, whatever is visible comes from the layout itself.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The back key and outside taps do not close the dialog. Only the listener's handling of
        // the two buttons can close it.
        setCancelable(false);

        // The views are looked up after setContentView, because findViewById on a Dialog searches
        // the content that was set.
        tvTitle = findViewById(R.id.tv_title);
        verticalDivision =  findViewById(R.id.division);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);

        tvTitle.setText("您需要同意《一分爱用户协议和隐私政策》我们才能继续为您提供服务");
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setText("暂不同意");
        verticalDivision.setVisibility(View.VISIBLE);
        tvConfirm.setVisibility(View.VISIBLE);
        tvConfirm.setText("再次查看");

        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }



    public  interface OperationListener{
            public void onConfirm(Dialog dialog);
            public void onCancel(Dialog dialog);
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view fall through without a callback.
        switch (view.getId()){
            case R.id.tv_cancel:
                  if(operationListener!=null){
                      operationListener.onCancel(this);
                  }
                break;
            case R.id.tv_confirm:
                if(operationListener!=null){
                    operationListener.onConfirm(this);
                }
                break;
        }
    }
}
