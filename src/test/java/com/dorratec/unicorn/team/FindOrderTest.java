/*
 * Drives the find-order screen from the mine tab's order menu through each answer it can give. The
 * cases are an empty number, an unknown one, one already claimed by another member, a successful
 * claim, and the same number claimed again. find types a number, clicks find and waits for the
 * expected toast. An order list opened with the matching action extra must then include the
 * claimed order's item.
 */
package com.dorratec.unicorn.team;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.order.FindOrderActivity;
import com.dorratec.unicorn.activity.order.OrderActivity;
import com.dorratec.unicorn.wallet.MineTabTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J38: claim a lost order by its number; it then shows among my orders. */
public class FindOrderTest extends MineTabTest {

    private static void find(FindOrderActivity screen, String number, String answer) {
        // The toast record is cleared first so the wait cannot pass on the previous call's toast;
        // the last two calls use the same number and expect different texts.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.et_order_number)).setText(number);
        screen.findViewById(R.id.btn_find).performClick();
        waitUntil(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lostOrderIsClaimedOnceAndShowsAmongMyOrders() throws Exception {
        MainActivity main = mineTab("13800000001", "123456");
        tap(main.findViewById(R.id.recycle_order), "找回订单");
        FindOrderActivity screen = started(main, FindOrderActivity.class);

        find(screen, "", "请输入订单号！");
        find(screen, "181210000000000099", "未找到该订单，请确认订单号");
        find(screen, "181210000000000011", "该订单已被其他会员找回");
        find(screen, "181210000000000023", "订单找回成功");
        find(screen, "181210000000000023", "该订单已在您的订单中");

        Intent taobao = new Intent().setClassName("com.dorratec.unicorn", OrderActivity.class.getName())
                .putExtra("action", "淘宝订单");
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, taobao).setup().get();
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        waitUntil("the claimed order", () -> list.getAdapter().getItemCount() > 0
                && rows(list).stream().anyMatch(row -> row.contains("保温饭盒")));
    }
}
