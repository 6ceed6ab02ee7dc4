package com.dorratec.unicorn.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.coupon.CouponDetailActivity;
import com.dorratec.unicorn.activity.coupon.SearchCoupon2Activity;
import com.dorratec.unicorn.activity.coupon.SearchCouponActivity;
import com.dorratec.unicorn.model.CouponBean;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J28: the coupon search lists (SearchCoupon2, SearchCoupon) and the goods they open. */
public class SearchCouponTest extends JobTest {

    @Test
    public void couponListsFindTheKeywordAndOpenTheGoods() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCoupon2Activity.class)
                .putExtra("search_type", 5).putExtra("keyword", "耳机");
        SearchCoupon2Activity coupons = Robolectric.buildActivity(SearchCoupon2Activity.class, intent).setup().get();
        RecyclerView list = coupons.findViewById(R.id.recyclerView);
        waitUntil("the coupon results", () -> list.getAdapter().getItemCount() > 0);
        for (String row : rows(list)) {
            assertTrue(row, row.contains("耳机"));
        }
        waitUntil("the rows on screen", () -> list.getChildCount() > 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(coupons).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(((CouponBean) detail.getSerializableExtra("coupon_bean")).getName().contains("耳机"));

        SearchCouponActivity alimama = Robolectric.buildActivity(SearchCouponActivity.class).setup().get();
        RecyclerView found = alimama.findViewById(R.id.recyclerView);
        waitUntil("the first page", () -> found.getAdapter().getItemCount() > 1);
        ((EditText) alimama.findViewById(R.id.et_keyword)).setText("耳机");
        alimama.findViewById(R.id.btn_search).performClick();
        waitUntil("the coupons for the keyword", () -> {
            List<String> rows = rows(found);
            return !rows.isEmpty() && rows.stream().allMatch(row -> row.contains("耳机"));
        });
    }
}
