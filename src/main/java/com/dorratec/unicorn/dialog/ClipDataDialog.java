/*
 * Shows the text passed to setClipData in a dialog with three search buttons and a close icon. A
 * search button saves the text to a JSON history in ACache under the key "histroy_item", starts
 * SearchGoodsActivity with that text and a type of 1, 2 or 3, then dismisses the dialog. The close
 * icon only dismisses. setClipData has to be called before the dialog is built, because
 * onCreateDialog reads clipData once through initView.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.coupon.SearchGoodsActivity;
import com.dorratec.unicorn.tool.ACache;
import com.dorratec.unicorn.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipDataDialog extends DialogFragment implements View.OnClickListener {

    private ACache mCache;
    /**
     * The history array most recently read from the cache; saveKey edits this same object and
     * writes it back.
     */
    private JSONArray array;
    private List<String> historyList;

    public static ClipDataDialog newInstance() {
        return new ClipDataDialog();
    }

    private View rootView;
    private String clipData = "";


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        rootView = inflater.inflate(R.layout.dialog_clip_data, null);
        builder.setView(rootView);
        initView();
        AlertDialog dialog = builder.create();
        setAlpha(dialog);
        return dialog;
    }

    private void initView() {
        if ("".equals(clipData)) dismiss();
        TextView tv_clip_title = rootView.findViewById(R.id.tv_clip_title);
        TextView tv_search_taobao = rootView.findViewById(R.id.action_search_taobao);
        TextView tv_search_pdd = rootView.findViewById(R.id.action_search_pdd);
        TextView tv_search_jdcom = rootView.findViewById(R.id.action_search_jdcom);
        ImageView iv_delete = rootView.findViewById(R.id.iv_delete);

        tv_clip_title.setText(StringUtils.hideKeyword(clipData, 20));
        tv_search_taobao.setOnClickListener(this);
        tv_search_pdd.setOnClickListener(this);
        tv_search_jdcom.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
    }

    public void setClipData(String clipData) {
        this.clipData = clipData;
    }

    /**
     * Rebuilds historyList from the cached array before saving. If nothing is cached, array stays
     * null and saveKey creates a new one. Any JSON error is printed and swallowed, so the search
     * still goes ahead.
     */
    private void saveInCache() {
        historyList = new ArrayList<>();
        mCache = ACache.get(getActivity());
        array = mCache.getAsJSONArray("histroy_item");
        try {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String item = array.getJSONObject(i).getString("histroy_item");
                    historyList.add(item);
                }
            }
            saveKey(clipData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops any existing entry equal to data, then appends data as a new object, so the newest
     * search sits at the end. Example: cached [{a},{b}] and data "a" give [{b}] after the loop and
     * [{b},{a}] after put. The whole array is then written back under the same key.
     */
    private void saveKey(String data) throws JSONException {
        historyList.add(data);
        if (array == null) {
            array = new JSONArray();
        }
        for (int i = 0; i < array.length(); i++) {
            if (data.equals(array.getJSONObject(i).getString("histroy_item"))) {
                array.remove(i);
            }
        }
        array.put(new JSONObject().put("histroy_item", data));
        mCache.put("histroy_item", array);

    }

    /**
     * A transparent window background leaves only the inflated layout's own background visible.
     */
    private void setAlpha(AlertDialog dialog) {
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_delete) {
            dismiss();
            return;
        }
        // The history is saved before the search starts and before the dialog closes.
        saveInCache();//写入缓存
        // Type defaults to 1, so any click id not matched below searches with type 1.
        int type = 1;
        switch (v.getId()) {
            case R.id.action_search_taobao:
                type = 1;
                break;
            case R.id.action_search_pdd:
                type = 2;
                break;
            case R.id.action_search_jdcom:
                type = 3;
                break;
        }
        toSearch(type);
        dismiss();
    }

    /**
     * SearchGoodsActivity receives the current text as "search_key" and the numeric type as
     * "search_type".
     */
    private void toSearch(int type) {
        Intent intent = new Intent(getActivity(), SearchGoodsActivity.class);
        intent.putExtra("search_key", clipData);
        intent.putExtra("search_type", type);
        startActivity(intent);
    }
}
