/*
 * Opens a goods from the coupon tab in a freshly started app and waits until the server lists it
 * among the member's opened goods. It then opens the browsing history from the mine tab and checks
 * that the history holds exactly that goods.
 */
package com.dorratec.unicorn.goods;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.coupon.CouponDetailActivity;
import com.dorratec.unicorn.activity.coupon.HistoryActivity;
import com.dorratec.unicorn.model.CouponBean;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J25 browsing history: the goods a member opened, listed from the mine tab. */
public class HistoryActivityTest extends GoodsScreens {

    @Test
    public void openedCouponIsListedInTheHistory() throws Exception {
        signIn("13800000001", "123456");
        // a fresh start: the mine tab has not been shown yet
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapFirstRow(tab(main, R.id.navigation_coupon).findViewById(R.id.recyclerView));
        // Only the started intent is taken, not a built detail screen. The coupon it carries is
        // what the history must list.
        CouponBean opened = (CouponBean) started(main, CouponDetailActivity.class).getSerializableExtra("coupon_bean");
        waitUntil("the visit recorded", () -> {
            try {
                return records(2).contains(opened.getId());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });

        View mineAgain = tab(main, R.id.navigation_mine);
        waitUntil("the mine menus", () -> shows(mineAgain, "浏览记录"));
        tap(mineAgain, "浏览记录");
        HistoryActivity history = next(main, HistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // The wait ends only at exactly one row, so a history with none or with extra rows keeps
        // it waiting until it fails.
        waitUntil("the history", () -> list.getChildCount() == 1);
        assertTrue(find(list, opened.getName()) != null);
    }
}
