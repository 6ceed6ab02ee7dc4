/*
 * Shows a 12-key numeric pad as a GridView inside this RelativeLayout. Every constructor runs the
 * same init, which inflates the layout, builds one label map per key, and hands that list to a
 * KeyboardAdapter. The view attaches no click handling itself: hosts reach the grid through
 * getGridView and add their own listener. setOnKeyDownListener only stores a listener.
 */
package com.dorratec.unicorn.pay.keyboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dorratec.unicorn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义数字键盘
 */

public class NumberKeyboardView extends RelativeLayout {
    private GridView gridView;
    private List<ArrayMap<String, String>> valueList;
    private OnKeyDownListener mOnKeyDownListener;

    public NumberKeyboardView(Context context) {
        super(context);
        init(context);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the inflated layout becomes a child of this view.
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_number_keyboard, this, true);
        gridView = layout.findViewById(R.id.gv_keyboard);

        // Must run before initGridView, because that method passes valueList to the adapter.
        initValueData();
        initGridView(context);
    }

    private void initValueData() {
        valueList = new ArrayList<>();
        // Key i is stored at index i-1. Keys 1 to 9 go to indexes 0 to 8, index 9 is blank, index
        // 10 holds "0", and index 11 is blank, which is the slot the adapter draws as delete.
        for (int i = 1; i < 13; i++) {
            ArrayMap<String, String> map = new ArrayMap<>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 10) {
                map.put("name", "");
            } else if (i == 11) {
                map.put("name", String.valueOf(0));
            } else if (i == 12) {
                map.put("name", "");
            }
            valueList.add(map);
        }
    }

    private void initGridView(Context context) {
        KeyboardAdapter adapter = new KeyboardAdapter(context, valueList);
        gridView.setAdapter(adapter);
    }

    /**
     * Exposes the grid so a host such as PayPasswordView can set an item-click listener on it.
     */
    public GridView getGridView(){
        return gridView;
    }

    public void setOnKeyDownListener(@Nullable OnKeyDownListener listener) {
        this.mOnKeyDownListener = listener;
    }

    public interface OnKeyDownListener {
        void onInput(int pos, String value);

        void onDel(int pos);
    }
}
