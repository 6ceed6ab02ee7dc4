/*
 * Builds a share chooser: a grid of two entries plus a cancel button, with the chosen grid
 * position reported to OnItemSelectedListener. onCreateDialog wires the clicks, then builds an
 * icon list and a name list in matching order and hands both to GridAdapter. A grid tap passes the
 * tapped view and its position to the listener before dismissing, while cancel only dismisses.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.adapter.GridAdapter;
import com.dorratec.unicorn.model.MenuBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareDialog extends DialogFragment {

    public static final String TAG = "ShareDialog";
    private OnItemSelectedListener mOnItemSelectedListener;
    private List<Integer> icons;
    private List<MenuBean> menuList;

    public static ShareDialog newInstance() {
        return new ShareDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_share, null);
        builder.setView(view);
        GridView gridView = view.findViewById(R.id.gridView);
        Button btnCancel = view.findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // position indexes the lists built below: 0 is the ic_wx_friend entry and 1 the
                // ic_wx_pyq entry. A listener must be set before any tap, since it is called
                // without a null check.
                mOnItemSelectedListener.onItemSelected(v, position);
                dismiss();
            }

        });

        Integer wxFriendIcon = R.drawable.ic_wx_friend;
        Integer wxMomentsIcon = R.drawable.ic_wx_pyq;

        // icons and menuList are parallel: entry i of each describes grid cell i. A new entry has
        // to go into both lists at the same index.
        icons = Arrays.asList(wxFriendIcon, wxMomentsIcon);

        menuList = new ArrayList<>();
        MenuBean wxFriendMenu = new MenuBean();
        wxFriendMenu.setName("微信好友");
        menuList.add(wxFriendMenu);

        MenuBean wxMomentsMenu = new MenuBean();
        wxMomentsMenu.setName("朋友圈");
        menuList.add(wxMomentsMenu);

        gridView.setAdapter(new GridAdapter(getActivity(), icons, menuList, "shareMenu"));
        return builder.create();
    }

    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener mOnItemSelectedListener) {
        this.mOnItemSelectedListener = mOnItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position);
    }

}
