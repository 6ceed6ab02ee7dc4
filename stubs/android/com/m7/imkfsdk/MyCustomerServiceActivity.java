// Stand-in for the 7moor customer-service SDK's chat screen (com.m7.imkfsdk, not served by any
// registry): the chat service is not rebuilt; the screen shows who would be put through.
package com.m7.imkfsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Customer-service screen. Started with the extras "nickName", "uid" and "appKey"; it shows them.
 */
public class MyCustomerServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setText("在线客服");
        layout.addView(title);
        addLine(layout, "昵称：" + getIntent().getStringExtra("nickName"));
        addLine(layout, "用户编号：" + getIntent().getStringExtra("uid"));
        addLine(layout, "AppKey：" + getIntent().getStringExtra("appKey"));
        addLine(layout, "客服服务暂不可用");
        setContentView(layout);
    }

    private void addLine(LinearLayout layout, String text) {
        TextView line = new TextView(this);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        line.setText(text);
        layout.addView(line);
    }
}
