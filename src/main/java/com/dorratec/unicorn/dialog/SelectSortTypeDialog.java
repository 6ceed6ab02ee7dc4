/*
 * Shows a sort-order picker as a radio group and reports the chosen order through
 * OnItemClickListener. newInstance stores a preselected button id and a height in the arguments.
 * onCreateDialog reads them, inflates the layout, checks the preselected button, offsets the
 * content frame by that height, and only then attaches the listeners. A change of selection maps
 * the button id to a title and four sort strings kept in fields, hands them all to the listener in
 * one call, and closes the dialog. Tapping the area outside the content frame calls onDismiss and
 * closes the dialog too.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.util.ParamaterUtils;

public class SelectSortTypeDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    public static final String TAG = "SelectSortTypeDialog";
    /**
     * The four sort strings and the title start with the values of the recommend case in
     * onCheckedChanged, so they match the default button before any change.
     */
    private String sortTaobao = "tk_total_commi_des";
    private String sortJD = "";
    private String sortJDName = "";
    private String sortPdd = "0";
    private String title = "推荐排序";
    private int defaultId = R.id.action_sort_recommend;
    private int height = 95;
    private View rootView;
    private OnItemClickListener onItemClickListener;
    private RadioGroup radioGroup;
    private RelativeLayout action_dialog_out_side;
    private FrameLayout fragment;

    /**
     * id is the radio button to check on open, and 0 selects the recommend button (see initData).
     * height feeds the top margin of the content frame.
     */
    public static SelectSortTypeDialog newInstance(int id, int height) {
        SelectSortTypeDialog dialog = new SelectSortTypeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("defaultId", id);
        bundle.putInt("height", height);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog1);
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_sort_type, null);
        initData();
        initView();
        initListener();
        builder.setView(rootView);
        final AlertDialog alertDialog = builder.create();
        setAlpha(alertDialog);
        return alertDialog;
    }

    private void initData() {
        // Bundle.getInt returns 0 for a missing key, so an absent id and a zero id both fall back
        // to the recommend button.
        defaultId = getArguments().getInt("defaultId") == 0 ? R.id.action_sort_recommend : getArguments().getInt("defaultId");
        height = getArguments().getInt("height");
    }

    private void initView() {
        action_dialog_out_side = rootView.findViewById(R.id.action_dialog_out_side);
        radioGroup = rootView.findViewById(R.id.radioGroup);
        fragment = rootView.findViewById(R.id.fragment);
        // The button is checked here, before initListener attaches the change listener. Otherwise
        // the preselection would fire onCheckedChanged, report to the listener and dismiss the
        // dialog at once.
        radioGroup.check(defaultId);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.getLayoutParams();
        // The top margin is height minus 28 converted by ParamaterUtils.dpToPx. For example,
        // height 300 and a converted value of 84 give a 216 px margin.
        layoutParams.setMargins(0, height - ParamaterUtils.dpToPx(28, getActivity().getApplicationContext()), 0, 0);
        fragment.setLayoutParams(layoutParams);
    }

    private void initListener() {
        action_dialog_out_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnItemClickListener must have been called before the dialog is shown, since
                // this path and onCheckedChanged both call the listener directly.
                onItemClickListener.onDismiss();
                dismiss();
            }
        });
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void setAlpha(final AlertDialog alertDialog) {
        // A transparent window background and zero dim leave only the inflated layout visible over
        // the screen behind it.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setDimAmount(0f);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.action_sort_recommend:
                defaultId = R.id.action_sort_recommend;
                title = "推荐排序";
                sortTaobao = "tk_total_commi_des";
                sortPdd = "0";
                sortJD = "";
                sortJDName = "";
                break;
            case R.id.action_sort_sale:
                defaultId = R.id.action_sort_sale;
                title = "销量优先";
                sortTaobao = "total_sales_des";
                sortPdd = "6";
                sortJD = "desc";
                sortJDName = "inOrderCount30Days";
                break;
            case R.id.action_sort_low_price:
                defaultId = R.id.action_sort_low_price;
                title = "价低到高";
                sortTaobao = "price_asc";
                sortPdd = "3";
                sortJD = "asc";
                sortJDName = "price";
                break;
            case R.id.action_sort_high_price:
                defaultId = R.id.action_sort_high_price;
                title = "价高到低";
                sortTaobao = "price_des";
                sortPdd = "4";
                sortJD = "desc";
                sortJDName = "price";
                break;
            case R.id.action_sort_brokerage:
                defaultId = R.id.action_sort_brokerage;
                title = "佣金比例";
                sortTaobao = "tk_rate_des";
                sortPdd = "2";
                sortJD = "desc";
                sortJDName = "commissionShare";
                break;
            // An unknown id keeps the previous title and sort strings, and those are still
            // reported and the dialog closed below.
            default:
                break;
        }
        // sortId is the checked button id, the same kind of value newInstance takes as its
        // preselection.
        onItemClickListener.onItemClick(defaultId, title, sortTaobao, sortPdd, sortJD, sortJDName);
        dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(int sortId, String title, String sortTaobao, String sortPdd, String sortJD, String sortJDName);

        void onDismiss();
    }
}
