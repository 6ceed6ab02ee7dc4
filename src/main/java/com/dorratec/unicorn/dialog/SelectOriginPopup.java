/*
 * A drop-down with three radio choices, coded as types 1, 2 and 3, which starts with the choice
 * matching the constructor's type already selected. Choosing a button stores its type and label,
 * passes both to onItemClickListener.onItemClick, and then closes the popup. Every close, whether
 * from a choice or from an outside touch, also calls the listener's dismiss hook. The listener is
 * attached through setOnItemClickListener after construction; events that happen before that are
 * not reported.
 */
package com.dorratec.unicorn.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorratec.unicorn.R;

public class SelectOriginPopup extends PopupWindow {
    private Context mContext;
    private onItemClickListener mListener;
    /**
     * Stays null until the user picks a button, because only the checked-change handler assigns
     * it.
     */
    private String mText;
    /**
     * Holds 1, 2 or 3; any other starting value leaves no button checked.
     */
    private int  mType;
    private RadioGroup mRadioGroup;

    public interface onItemClickListener {
        void dismiss();
        void onItemClick(int type, String text);
    }
    public void setOnItemClickListener(onItemClickListener listener){
        mListener = listener;
    }
    public  SelectOriginPopup(Context context, int type) {
        super(context);
        this.mType = type;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container = inflater.inflate(R.layout.popup_select_origin, null);
        mContext = context;
        initView(container);
        initPopWindow(container);
    }

    private void initView(View container) {
        mRadioGroup  = container.findViewById(R.id.radioGroup);
        // This preselection runs before the change listener is attached, so it does not report a
        // choice or close the popup.
        switch (mType) {
            case 1:
                mRadioGroup.check(R.id.rb_tb);
                break;
            case 2:
                mRadioGroup.check(R.id.rb_pdd);
                break;
            case 3:
                mRadioGroup.check(R.id.rb_jd);
                break;
        }

        // This fires only when the checked button changes, so tapping the already-checked button,
        // for example rb_pdd when the type was 2, reports nothing and leaves the popup open.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                switch (id) {
                    case R.id.rb_tb:
                        mType = 1;
                        mText = ((RadioButton) container.findViewById(id)).getText().toString();
                        break;
                    case R.id.rb_pdd:
                        mType = 2;
                        mText = ((RadioButton) container.findViewById(id)).getText().toString();
                        break;
                    case R.id.rb_jd:
                        mType = 3;
                        mText = ((RadioButton) container.findViewById(id)).getText().toString();
                        break;
                }
                if (mListener != null) {
                    mListener.onItemClick(mType, mText);
                }
                // Each real selection closes the popup right after reporting it.
                dismiss();
            }
        });

    }

    private void initPopWindow(View container) {
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Being focusable and touchable outside, with a background drawable set, lets a touch
        // outside the popup dismiss it, which goes through the dismiss override below.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable( ContextCompat.getColor(mContext,R.color.transparent)));
    }


    @Override
    public void dismiss() {

        // The listener is told before the window closes, on every dismissal path, so a selection
        // produces onItemClick first and then this dismiss callback.
        if (mListener != null) {
            mListener.dismiss();
        }
        super.dismiss();
    }
}
