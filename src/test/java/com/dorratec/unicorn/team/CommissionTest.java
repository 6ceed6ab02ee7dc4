/*
 * Opens commission management from the mine tab, waits for the server's ratios, then opens the
 * second-level setting screen and checks its validation and its save. A value of 101 is refused
 * with a range toast. A value of 25 saves, with a success toast, and finishes the screen.
 * Reopening the list must then show 25% in place of the former 20%.
 */
package com.dorratec.unicorn.team;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.team.CommissionSettingActivity;
import com.dorratec.unicorn.activity.team.CommissionsActivity;
import com.dorratec.unicorn.wallet.MineTabTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J34: the commission ratio of each level from the server, and setting one. */
public class CommissionTest extends MineTabTest {

    @Test
    public void levelRatioSetOnItsScreenShowsInTheList() throws Exception {
        MainActivity main = mineTab("13800000001", "123456");
        CommissionsActivity list = entry(main, "佣金管理", CommissionsActivity.class);
        waitUntil("the server's ratios", () -> shows(list.getWindow().getDecorView(), "40%")
                && shows(list.getWindow().getDecorView(), "20%"));

        tap(list.getWindow().getDecorView(), "二级代理佣金比例");
        CommissionSettingActivity setting = started(list, CommissionSettingActivity.class);
        assertEquals("二级代理佣金比例：", ((TextView) setting.findViewById(R.id.tv_level)).getText().toString());
        EditText percentage = setting.findViewById(R.id.et_percentage);
        // 101 is one past the top of the 0 to 100 range named in the toast, so the confirm must be
        // refused.
        percentage.setText("101");
        setting.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入0~100的数", ShadowToast.getTextOfLatestToast());

        percentage.setText("25");
        setting.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the setting saved", setting::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // A fresh list screen fetches the ratios again, which shows the new value came back from
        // the server and not only from the setting screen.
        CommissionsActivity again = entry(main, "佣金管理", CommissionsActivity.class);
        waitUntil("the new ratio", () -> shows(again.getWindow().getDecorView(), "25%")
                && !shows(again.getWindow().getDecorView(), "20%"));
    }
}
