/*
 * Collects a six-digit code from the NumberKeyboardView and reports it when complete. Each digit
 * tap writes the key's label into the next of six in-memory TextViews and shows the matching dot
 * image. Delete clears the last slot. currentIndex tracks the last filled slot. A TextWatcher on
 * the sixth slot joins all six texts and passes them to the listener once that slot gets a digit.
 * init builds the arrays before attaching the click handler and the watcher, since both index into
 * them.
 */
package com.dorratec.unicorn.pay.keyboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码输入框
 */

public class PayPasswordView extends RelativeLayout {
    private NumberKeyboardView keyboardView;
    /**
     * Rebuilt here with the same labels as NumberKeyboardView's list, so a grid position maps to
     * its digit only while both builders stay in step.
     */
    private List<ArrayMap<String, String>> valueList;
    private OnPayPwdInputFinishListener mOnInputFinishListener;
    /**
     * Created in code and never added to the layout; they only store the entered digits.
     */
    private TextView[] tvArray;
    private ImageView[] ivArray;
    /**
     * -1 means no digit entered and 5 means all six are filled.
     */
    private int currentIndex = -1;


    public PayPasswordView(Context context) {
        super(context);
        init(context);
    }

    public PayPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PayPasswordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_pay_password, this, true);
        keyboardView = layout.findViewById(R.id.numberKeyboard);

        tvArray = new TextView[6];
        for (int i = 0; i < 6; i++) {
            tvArray[i] = new TextView(context);
        }

        ivArray = new ImageView[6];
        ivArray[0] = layout.findViewById(R.id.iv_pwd_1);
        ivArray[1] = layout.findViewById(R.id.iv_pwd_2);
        ivArray[2] = layout.findViewById(R.id.iv_pwd_3);
        ivArray[3] = layout.findViewById(R.id.iv_pwd_4);
        ivArray[4] = layout.findViewById(R.id.iv_pwd_5);
        ivArray[5] = layout.findViewById(R.id.iv_pwd_6);

        initValueData();
        initGridView();
        setListener();
    }

    private void initValueData() {
        valueList = new ArrayList<>();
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

    private void initGridView() {
        keyboardView.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Lets digit positions 0 to 8 and 10 (the "0" key) fall through. Position 9 is
                // ignored, and position 11 is delete.
                if (position >= 9 && position != 10) {
                    if (position == 11) {
                        // Equivalent to currentIndex >= 0. For example, with three digits
                        // (currentIndex 2) it clears slot 2, hides the third dot and leaves 1.
                        // With no digits it does nothing.
                        if (currentIndex - 1 >= -1) {
                            tvArray[currentIndex].setText("");
                            ivArray[currentIndex].setVisibility(View.INVISIBLE);
                            currentIndex--;
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Accepts a digit only while fewer than six are filled. At currentIndex 4 the tap
                // fills slot 5, which fires the watcher; at 5 further taps are ignored.
                if (currentIndex >= -1 && currentIndex < 5) {
                    currentIndex++;
                    tvArray[currentIndex].setText(valueList.get(position).get("name"));
                    ivArray[currentIndex].setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setListener() {
        // Watches only the last slot, so the callback fires only when the sixth digit changes.
        tvArray[5].addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A delete sets this slot to an empty string (length 0), so only writing a digit
                // passes. Deleting and retyping the sixth digit calls the listener again with the
                // new code.
                if (s.toString().length() == 1) {
                    String psw = "";
                    for (int i = 0; i < 6; i++) {
                        psw = psw + tvArray[i].getText().toString().trim();
                    }
                    // With no listener set, a completed code is simply dropped.
                    if (mOnInputFinishListener != null) {
                        mOnInputFinishListener.onInputFinish(psw);
                    }
                }
            }
        });
    }

    public void setOnInputFinishListener(@Nullable OnPayPwdInputFinishListener listener) {
        this.mOnInputFinishListener = listener;
    }

    public interface OnPayPwdInputFinishListener {
        void onInputFinish(String strPsw);
    }

}
