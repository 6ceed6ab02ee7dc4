/*
 * Shows a bottom-anchored list of accounts and reports a tap on a different account through
 * OnItemSelectedListener. newInstance serializes the account list into the arguments.
 * onCreateDialog copies that list back into data, shows it through AccountAdapter in a
 * RecyclerView, and sizes the window to the full screen width and half the screen height. Every
 * tap on the list, and the close button, dismisses the dialog.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.adapter.AccountAdapter;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.model.AccountBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * describe: 切换账户对话框
 */
public class SwitchAccountDialog extends DialogFragment {
    public static final String TAG = "SwitchAccountDialog";
    private static final String PARAM_DATA = "data";
    private OnItemSelectedListener mOnItemSelectedListener;
    private RecyclerView recyclerView;
    private List<AccountBean> data;

    public static SwitchAccountDialog newInstance(List<AccountBean> data) {
        SwitchAccountDialog dialog = new SwitchAccountDialog();
        Bundle bundle = new Bundle();
        // The cast requires the passed list to be Serializable at runtime, such as an ArrayList. A
        // list type that is not Serializable throws ClassCastException here.
        bundle.putSerializable(PARAM_DATA, (Serializable) data);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_switch_account, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog1);
        builder.setView(rootView);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        ImageButton closeBtn = rootView.findViewById(R.id.action_cancel);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        initRecyclerView();
        final AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogAnim1);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.x = 0;
            layoutParams.y = 0;
            // The result is a full-width sheet at half the screen height. The double product is
            // truncated, so a 1281 px tall screen gives 640 px.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
            window.setAttributes(layoutParams);
        }
        return alertDialog;
    }

    private void initRecyclerView() {
        // data is a new list, so adding or removing entries here does not change the list object
        // taken from the arguments.
        data = new ArrayList<>();
        // Without arguments, data stays empty and the list shows no rows.
        if (getArguments() != null) {
            data.clear();
            data.addAll((List<AccountBean>) getArguments().getSerializable(PARAM_DATA));
        }
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        AccountAdapter adapter = new AccountAdapter(data);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemSelectedListener(new AccountAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Any tap closes the dialog. The callback only runs for an account that is not
                // already selected, so tapping the current account just closes it. Without a
                // listener a tap only closes it.
                dismiss();
                // position indexes data, the same list the adapter was built on, so it names the
                // tapped account.
                if (!data.get(position).isSelected() && mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(position);
                }
            }
        });
    }

    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

}
