/*
 * Builds a year-month picker whose tv_date shows "YYYY-MM". Each picker's selection replaces its
 * own part of that text. Confirm dismisses the dialog and passes the current text to the
 * OnClickListener. The year list runs from 2017 to the current year, and both lists are rotated
 * before they are given to DatePickerView.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.customview.DatePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyDatePickerDialog extends DialogFragment {
    public static final String TAG = "MyDatePickerDialog";

    /**
     * Held only in this field. If it is null, confirm just closes the dialog.
     */
    private OnClickListener mOnClickListener; //回调函数

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_date_picker, null);
        builder.setView(dialogView);
        final TextView tvDate = dialogView.findViewById(R.id.tv_date);
        DatePickerView yearPicker = dialogView.findViewById(R.id.yearPicker);
        DatePickerView monthPicker = dialogView.findViewById(R.id.monthPicker);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        final AlertDialog dialog = builder.create();

        // Starts at the current month, for example "2023-07"; the listeners below depend on this
        // fixed layout.
        tvDate.setText(String.format("%d-%02d", getCurrYear(), getCurrMonth()));
        yearPicker.setData(getYearList());
        yearPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // Keeps characters 4 to 6 (the dash and month) and puts the chosen year in front.
                // Example: "2023-07" with "2021" selected becomes "2021-07". This relies on a
                // four-digit year.
                tvDate.setText(text + tvDate.getText().toString().substring(4, 7));
            }
        });

        monthPicker.setData(getMonthList());
        monthPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // Keeps "YYYY-" (the first five characters) and appends the chosen month. Month
                // texts are zero-padded to two digits, so the text stays seven characters long.
                tvDate.setText(tvDate.getText().toString().substring(0, 5) + text);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener, if any, is called.
                dismiss();
                if (mOnClickListener != null) {
                    mOnClickListener.OnConfirmClick(v, tvDate.getText().toString());
                }
            }
        });

        return dialog;
    }


    /**
     * 获取当前年
     */
    private int getCurrYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }


    /**
     * 获取当前月
     */
    private int getCurrMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so one is added to get 1 to 12.
        return (calendar.get(Calendar.MONTH) + 1);
    }


    /**
     * 获取年份集合
     */
    private List<String> getYearList() {
        int currentYear = getCurrYear();
        List<String> yearList = new ArrayList<>();
        String year;
        // If the clock reads a year before 2017, the list is empty.
        for (int k = 2017; k <= currentYear; k++) {
            year = "" + k;
            yearList.add(year);
        }

        int size = yearList.size();
        int len = yearList.size() / 2;

        // Rotates left size - size/2 times. Example for 2021: [2017..2021], size 5 and len 2,
        // three rotations give [2020, 2021, 2017, 2018, 2019]. Lists with fewer than three years
        // keep their order.
        if (size >= 3) {
            for (int i = 0; i < size - len; i++) {
                String oldValue = yearList.get(0);//得到第一个元素的值
                yearList.remove(0);//移除第一个元素
                yearList.add(oldValue);//添加原来第一个元素的值
            }
        }
        return yearList;
    }

    /**
     * 获取月份集合
     */
    private List<String> getMonthList() {
        int currentMonth = getCurrMonth();
        List<String> monthList = new ArrayList<>();
        for (int k = 1; k <= 12; k++) {
            String month = String.format("%02d", k);
            monthList.add(month);
        }

        int size = monthList.size();
        int len = monthList.size() / 2;
        // After the rotation the current month sits at index 6 (len). Example for March: index is
        // 2 and len is 6, so there are four right rotations, giving [09, 10, 11, 12, 01, 02, 03,
        // ...] with "03" at index 6.
        int index = currentMonth - 1;

        if (size >= 3) {
            // A month after July rotates left and a month before July rotates right. July itself,
            // where index equals len, is left unchanged.
            if (len < index) {
                for (int i = 0; i < index - len; i++) {
                    String oldValue = monthList.get(0);//得到第一个元素的值
                    monthList.remove(0);//移除第一个元素
                    monthList.add(oldValue);//添加原来第一个元素的值
                }
            } else if (len > index) {
                for (int i = 0; i < len - index; i++) {
                    String oldValue = monthList.get(monthList.size() - 1);//得到最后一个元素的值
                    monthList.remove(monthList.size() - 1);//移除最后一个元素
                    monthList.add(0, oldValue);//把原来最后一个元素的值添加到开头
                }
            }
        }

        return monthList;
    }


    /**
     * 设置回调函数，供Activity调用
     **/
    public void setOnClickListener(@Nullable OnClickListener listener) {
        mOnClickListener = listener;
    }

    public interface OnClickListener {
        void OnConfirmClick(View v, String date);
    }
}
