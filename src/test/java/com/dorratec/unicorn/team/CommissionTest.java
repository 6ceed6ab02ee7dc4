package com.dorratec.unicorn.team;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.team.CommissionSettingActivity;
import com.dorratec.unicorn.activity.team.CommissionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J34: the commission ratio of each level from the server, and setting one. */
public class CommissionTest extends JobTest {

    @Test
    public void levelRatioSetOnItsScreenShowsInTheList() throws Exception {
        signIn("13800000001", "123456");
        CommissionsActivity list = Robolectric.buildActivity(CommissionsActivity.class).setup().get();
        waitUntil("the server's ratios", () -> shows(list.getWindow().getDecorView(), "40%")
                && shows(list.getWindow().getDecorView(), "20%"));

        tap(list.getWindow().getDecorView(), "二级代理佣金比例");
        Intent intent = shadowOf(list).getNextStartedActivity();
        CommissionSettingActivity setting = Robolectric.buildActivity(CommissionSettingActivity.class, intent).setup().get();
        assertEquals("二级代理佣金比例：", ((TextView) setting.findViewById(R.id.tv_level)).getText().toString());
        EditText percentage = setting.findViewById(R.id.et_percentage);
        percentage.setText("101");
        setting.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入0~100的数", ShadowToast.getTextOfLatestToast());

        percentage.setText("25");
        setting.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the setting saved", setting::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        CommissionsActivity again = Robolectric.buildActivity(CommissionsActivity.class).setup().get();
        waitUntil("the new ratio", () -> shows(again.getWindow().getDecorView(), "25%")
                && !shows(again.getWindow().getDecorView(), "20%"));
    }
}
