/*
 * Shows a full-screen consent dialog that the back key and outside touches cannot close. Its body
 * text contains one tappable, blue policy title, and below it are agree and disagree buttons. Each
 * user action goes to the OperationListener given at construction: a tap on the title calls
 * onTextClick, and the buttons call onConfirm or onCancel with the dialog itself, so the listener
 * decides whether to dismiss. Views are looked up and wired only in onCreate, so they stay null
 * until the dialog is first shown.
 */
package com.dorratec.unicorn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorratec.unicorn.R;

public class PrivacyDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView tvTitle, tvContent, tvConfirm, tvCancel;
    private View verticalDivision;
    private OperationListener operationListener;

    /**
     * Must contain PRIVACY_FILE_NAME exactly, because onCreate finds the clickable range by
     * searching this text for it.
     */
    private static final String PRIVACY_TEXT = "感谢您使用一分爱！我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请您认真阅读《一分爱用户协议和隐私政策》的全部内容，同意并接受全部条款后开始使用我们的产品和服务。我们会严格按照政策内容使用和保护您的个人信息，感谢您的信任。在使用App的过程中，我们基于您的授权会获取您的以下权限，您有权拒绝或取消授权：\n" +
            "1.设备信息:使用设备验证码进行帐号安全和服务推送；\n" +
            "2.位置信息:优化服务和推荐信息；\n" +
            "3.相机、麦克风与存储:保存商品图片，聊天评论等";

    /**
     * This is 14 characters including both brackets, which matches the fixed span length of 14
     * used in onCreate, so changing this title means changing that offset too.
     */
    private static final String PRIVACY_FILE_NAME = "《一分爱用户协议和隐私政策》";

    public PrivacyDialog(Context context, OperationListener operationListener) {
        super(context);
        this.context = context;
        this.operationListener = operationListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_privacy, null);
        setContentView(contentView);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With cancel disabled, the dialog closes only when code calls dismiss, normally from the
        // listener.
        setCancelable(false);

        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        verticalDivision = findViewById(R.id.division);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);


        tvTitle.setText("亲爱的一分爱用户");

        /* 声明SpannableStringBuilder对象 */
        SpannableStringBuilder builder=new SpannableStringBuilder(PRIVACY_TEXT);
        // This runs only because tvContent is later given LinkMovementMethod, which sends taps
        // inside the span's range to it.
        ClickableSpan privacySpan=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (operationListener != null) {
                    operationListener.onTextClick();
                }
            }
        };
        // The span covers the range from start to start+14, which is exactly the bracketed title;
        // if the title were missing, indexOf would give -1 and setSpan would reject the negative
        // start.
        int start = PRIVACY_TEXT.indexOf(PRIVACY_FILE_NAME);
        // The exclusive flags keep text inserted at either edge of the range outside the span.
        builder.setSpan(privacySpan,start, start+14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(builder);

        /* 设置前景色为蓝色 */
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#FF108EE9"));
        builder.setSpan(blueSpan, start, start+14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The builder is set again so the view shows it with both the click span and the colour
        // span.
        tvContent.setText(builder);

        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // This replaces the scrolling method set just above; LinkMovementMethod extends
        // ScrollingMovementMethod, so the text still scrolls and also dispatches span clicks.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setText("不同意");
        verticalDivision.setVisibility(View.VISIBLE);
        tvConfirm.setVisibility(View.VISIBLE);
        tvConfirm.setText("同意");

        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener, so the default branch does nothing.
        switch (view.getId()) {
            case R.id.tv_confirm:
                if (operationListener != null) {
                    // The dialog is not dismissed here; the listener receives it and must close
                    // it.
                    operationListener.onConfirm(this);
                }
                break;
            case R.id.tv_cancel:
                if (operationListener != null) {
                    operationListener.onCancel(this);
                }
                break;
            default:
                break;
        }

    }


    public interface OperationListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);

        void onTextClick();
    }


}
