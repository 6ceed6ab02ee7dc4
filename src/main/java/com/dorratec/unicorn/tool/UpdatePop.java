package com.dorratec.unicorn.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorratec.unicorn.R;

/**
 * The "new version" popup over the whole window: version, what is new, an update button and a
 * "later" button. hideBtn removes the "later" button for a forced update, so the popup can then
 * only be left through the update button.
 */
public class UpdatePop {
    private Context mContext;
    private View mRootView;
    private PopupWindow mPopupWindow;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnUpgrade;
    private Button btnCancel;
    private OnUpdateClickListener mOnUpdateClickListener;

    public interface OnUpdateClickListener {
        void onUpdateClick();
    }

    /**
     * rootView is any view of the window the popup is shown over.
     */
    public UpdatePop(Context context, View rootView) {
        this.mContext = context;
        this.mRootView = rootView;
    }

    public void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_update, null);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        btnUpgrade = view.findViewById(R.id.btn_upgrade);
        btnCancel = view.findViewById(R.id.btn_cancel);

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnUpdateClickListener != null) {
                    mOnUpdateClickListener.onUpdateClick();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(false);
        // Focusable so that the back key closes the popup like the "later" button.
        mPopupWindow.setFocusable(true);
    }

    public void setContent(String version, String describe) {
        tvTitle.setText(String.format("发现新版本 %s", version));
        tvContent.setText(describe);
    }

    public void setUpdateClickListener(OnUpdateClickListener listener) {
        this.mOnUpdateClickListener = listener;
    }

    /**
     * For a forced update: no "later" button, and the back key no longer closes the popup.
     */
    public void hideBtn() {
        btnCancel.setVisibility(View.GONE);
        mPopupWindow.setFocusable(false);
    }

    public void show() {
        mPopupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
    }

    public void hide() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
