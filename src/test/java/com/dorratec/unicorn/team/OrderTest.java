/*
 * Opens one platform's orders from the mine tab's order menu and checks the action extra the
 * screen received. Only that platform's orders may show. Selecting the third tab must keep one
 * order and drop the other. The mall entry opens the same OrderActivity, which then shows only
 * mall orders.
 */
package com.dorratec.unicorn.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.order.OrderActivity;
import com.dorratec.unicorn.wallet.MineTabTest;

import org.junit.Test;

/** J39: my orders of one platform from the mine tab's order menu, by state, and the mall orders. */
public class OrderTest extends MineTabTest {

    @Test
    public void pddOrdersByState() throws Exception {
        MainActivity main = mineTab("13800000001", "123456");
        tap(main.findViewById(R.id.recycle_order), "拼多多订单");
        OrderActivity orders = started(main, OrderActivity.class);
        assertEquals("拼团订单", orders.getIntent().getStringExtra("action"));
        View root = orders.getWindow().getDecorView();
        waitUntil("the PDD orders", () -> shows(root, "抽纸家庭装24包") && shows(root, "不锈钢保温杯"));
        assertFalse(shows(root, "夏季纯棉短袖T恤男"));

        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(2).select();
        waitUntil("the settled ones", () -> shows(root, "抽纸家庭装24包") && !shows(root, "不锈钢保温杯"));

        OrderActivity mall = entry(main, "商城订单", OrderActivity.class);
        waitUntil("the mall orders", () -> shows(mall.getWindow().getDecorView(), "运动跑鞋"));
        assertFalse(shows(mall.getWindow().getDecorView(), "抽纸家庭装24包"));
    }
}
