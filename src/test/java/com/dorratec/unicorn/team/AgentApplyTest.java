/*
 * Walks through applying to be a region agent from the mine tab: the province list, a drill-down
 * into one province's cities, a confirmation dialog and the server's answer. mineTab and entry
 * come from MineTabTest, and the confirmation dialog is found with DepositTest's helper.
 * openGuangdong is called twice so the second pass sees the state left by the first application.
 */
package com.dorratec.unicorn.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.team.AgentApplyActivity;
import com.dorratec.unicorn.wallet.MineTabTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J37: apply to be the agent of a region chosen level by level; one region, one agent, one application. */
public class AgentApplyTest extends MineTabTest {

    /** Opens the screen from the mine tab and goes from the provinces into 广东省. */
    private static AgentApplyActivity openGuangdong(MainActivity main) {
        // The screen first lists provinces; both names are awaited together because the rows
        // arrive asynchronously.
        AgentApplyActivity screen = entry(main, "代理申请", AgentApplyActivity.class);
        View root = screen.getWindow().getDecorView();
        waitUntil("the provinces", () -> shows(root, "浙江省") && shows(root, "广东省"));
        // A disabled apply button marks a region that already has an agent.
        assertFalse("浙江省 has its agent", applyButton(screen, "浙江省").isEnabled());
        tap(screen.findViewById(R.id.recyclerView), "广东省");
        waitUntil("its cities", () -> shows(root, "广州市") && shows(root, "深圳市"));
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // The tabs act as a breadcrumb: the chosen province, then the prompt for the next level.
        assertEquals("广东省", tabs.getTabAt(0).getText().toString());
        assertEquals("请选择", tabs.getTabAt(1).getText().toString());
        return screen;
    }

    private static View applyButton(AgentApplyActivity screen, String region) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Only laid-out children are searched, so a region scrolled off screen is reported as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (region.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                return row.findViewById(R.id.btn_apply);
            }
        }
        // Thrown rather than returning null, so a missing row fails with its name.
        throw new AssertionError("no row " + region);
    }

    @Test
    public void applicationForACityIsSentAndIsTheOnlyOne() throws Exception {
        MainActivity main = mineTab("13800000001", "123456");
        AgentApplyActivity screen = openGuangdong(main);
        applyButton(screen, "广州市").performClick();
        AlertDialog confirm = DepositTest.confirmDialog(screen);
        assertEquals("您确认要申请成为【广州市】代理吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success closes the screen, so finishing is the sign that the server accepted the
        // application.
        waitUntil("the application sent", screen::isFinishing);
        assertEquals("已提交申请，请等待审核", ShadowToast.getTextOfLatestToast());

        AgentApplyActivity again = openGuangdong(main);
        // A region with a pending application has its apply button disabled.
        assertFalse("广州市 is under review", applyButton(again, "广州市").isEnabled());
        View shenzhen = applyButton(again, "深圳市");
        assertTrue(shenzhen.isEnabled());
        shenzhen.performClick();
        DepositTest.confirmDialog(again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second application, even for a different city, is refused with a toast and the screen
        // stays open.
        waitUntil("the second application refused",
                () -> "您已提交过代理申请，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
