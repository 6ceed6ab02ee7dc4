/*
 * Offers three mutually exclusive origin choices as radio buttons in a transparent, undimmed
 * dialog that can be placed next to an anchor view. newInstance stores the current search type (1
 * to 3) and, in the two-argument form, the anchor's window coordinates. onCreateDialog must run
 * initData before initView, because initView checks the button and places the group using what
 * initData derived. Checking a different button reports its search type to the listener and
 * dismisses, and a tap on the outer area reports onDismiss and dismisses; both paths call the
 * listener, so it has to be set before the dialog is shown.
 */
package com.dorratec.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dorratec.unicorn.R;

public class selectGoodsOriginDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    public static final String TAG = selectGoodsOriginDialog.class.getSimpleName();
    private View rootView;
    private RadioGroup radioGroup;
    private RelativeLayout action_dialog_out_side;
    private OnItemClickListener onItemClickListener;

    private int[] location;
    /**
     * Check target; it stays on the first origin button when searchType matches none of the cases
     * in initData.
     */
    private int defaultId = R.id.action_origin_taobao;
    /**
     * Overwritten by initData; getInt returns 0 for a missing key, which matches no case and
     * leaves defaultId unchanged.
     */
    private int searchType = 1;

    public interface  OnItemClickListener{
        void  onItemClick(int searchType);
        void onDismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static selectGoodsOriginDialog newInstance(int searchType ) {
        selectGoodsOriginDialog fragment = new selectGoodsOriginDialog();
        Bundle args = new Bundle();
        args.putInt("searchType", searchType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also records where the anchor view sits so the radio group can be drawn beside it; the view
     * should already be laid out, or its window coordinates are not meaningful.
     */
    public static selectGoodsOriginDialog newInstance(int searchType , View view){
        selectGoodsOriginDialog fragment = new selectGoodsOriginDialog();
        Bundle args = new Bundle();
        args.putInt("searchType", searchType);
        args.putIntArray("location",viewLocation(view));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills a two-element array with the view's x and y inside its window, in pixels.
     */
    public static int[] viewLocation(View view){

        int[] location = new int[2];
        view.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
        return location;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.myDialog1);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        rootView = inflater.inflate(R.layout.dialog_select_goods_origin, null);
        initData();
        initView();
        initListener();
        builder.setView(rootView);
        AlertDialog dialog = builder.create();
        setAlpha(dialog);
        return dialog;
    }

    private void initData() {

        // Stays null when the one-argument newInstance was used, and initView then keeps the
        // layout's own placement.
        if (getArguments().getIntArray("location") != null){
            location = getArguments().getIntArray("location");
        }
        searchType = getArguments().getInt("searchType");
        // 1, 2 and 3 select the first, second and third origin buttons; any other value keeps the
        // previous defaultId.
        switch (searchType){
            case 1:
                defaultId = R.id.action_origin_taobao;
                break;

            case 2:
                defaultId = R.id.action_origin_pdd;
                break;

            case 3:
                defaultId = R.id.action_origin_jdcom;
                break;
        }
    }

    private void initView() {
        action_dialog_out_side = rootView.findViewById(R.id.action_dialog_out_side);
        if (null == radioGroup) {
            radioGroup = rootView.findViewById(R.id.radioGroup);
        }
        // check() runs before initListener attaches the change listener, so preselecting the
        // current type does not fire onCheckedChanged and close the dialog at once.
        radioGroup.check(defaultId);
        if (location != null){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Places the group 150 pixels left of the anchor's corner and 30 pixels below it; an
            // anchor at (400, 200) gives margins of (250, 230).
            layoutParams.setMargins(location[0] - 150,location[1] + 30, 0, 0);
            radioGroup.setLayoutParams(layoutParams);

        }

    }

    private void initListener() {

        // A tap on the surrounding area counts as cancelling: the listener receives onDismiss and
        // then the dialog closes.
        action_dialog_out_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 onItemClickListener.onDismiss();
                 dismiss();
            }
        });
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void setAlpha(AlertDialog dialog){
        // A transparent background and zero dim leave only the inflated layout visible, with the
        // screen behind it left undimmed.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setDimAmount(0f);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.action_origin_taobao:
                onItemClickListener.onItemClick(1);
                break;

            case R.id.action_origin_pdd:
                onItemClickListener.onItemClick(2);
                break;

            case R.id.action_origin_jdcom:
                onItemClickListener.onItemClick(3);
                break;
            default:
                break;
        }
        dismiss();
    }
}
