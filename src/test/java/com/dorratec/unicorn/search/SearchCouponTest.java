/*
 * Checks the coupon search screens against the test backend. It covers the keyword list opened
 * with a search type and the keyword search screen with its end-of-list toast. It also covers the
 * all-coupons list, the popularity, price and default sorts, and the web link a signed-in member
 * gets from a search-type-4 row. Lists are built from intents carrying search_type and keyword,
 * the extras the home grid passes. Their rows are read through rows and clicked through their view
 * holders, and the started screen is then read from the intents the shadow recorded.
 */
package com.dorratec.unicorn.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

/** J28: the coupon search lists (SearchCoupon2, SearchCoupon) and the goods they open. */
public class SearchCouponTest extends JobTest {

    @Test
    public void couponListsFindTheKeywordAndOpenTheGoods() {
        // Search type 1 with a keyword: every row returned must contain both the keyword and the
        // store label.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCoupon2Activity.class)
                .putExtra("search_type", 1).putExtra("keyword", "耳机");
        SearchCoupon2Activity coupons = Robolectric.buildActivity(SearchCoupon2Activity.class, intent).setup().get();
        RecyclerView list = coupons.findViewById(R.id.recyclerView);
        // The adapter count can rise before any row is laid out, hence the second wait before
        // clicking.
        waitUntil("the coupon results", () -> list.getAdapter().getItemCount() > 0);
        for (String row : rows(list)) {
            assertTrue(row, row.contains("耳机") && row.contains("天猫"));
        }
        waitUntil("the rows on screen", () -> list.getChildCount() > 0);
        // findViewHolderForAdapterPosition only returns a holder once row 0 is laid out; with the
        // list at its top, the previous wait gives that.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(coupons).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(((CouponBean) detail.getSerializableExtra("coupon_bean")).getName().contains("耳机"));

        // This screen opens on a default first page; more than one row marks it as loaded before
        // the search replaces it.
        SearchCouponActivity alimama = Robolectric.buildActivity(SearchCouponActivity.class).setup().get();
        RecyclerView found = alimama.findViewById(R.id.recyclerView);
        waitUntil("the first page", () -> found.getAdapter().getItemCount() > 1);
        ((EditText) alimama.findViewById(R.id.et_keyword)).setText("耳机");
        alimama.findViewById(R.id.btn_search).performClick();
        // A non-empty list whose every row holds the keyword means the keyword answer has replaced
        // the default page.
        waitUntil("the coupons for the keyword", () -> {
            List<String> rows = rows(found);
            return !rows.isEmpty() && rows.stream().allMatch(row -> row.contains("耳机"));
        });
        // the user drags on past the one page there is: the list stays and says it is the end
        long t = SystemClock.uptimeMillis();
        // Down at y 300, moves to 200 and then 100, up at 100: an upward drag that asks for more
        // rows past the single page.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            // Every event shares the down time t, and each event time is 100 ms after the previous
            // one, since t += 100 advances t inline.
            found.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, e[0], 100, e[1], 0));
        }
        waitUntil("the end of the list", () -> "已经到底了！".equals(ShadowToast.getTextOfLatestToast()));
        // The list is still shown after the end toast.
        assertTrue(found.isShown());

        // the home grid's all-coupons list (search type 5) opens the goods of a row as the others do
        Intent all = new Intent(RuntimeEnvironment.getApplication(), SearchCoupon2Activity.class)
                .putExtra("search_type", 5).putExtra("keyword", "");
        // Search type 5 with an empty keyword, as the home grid opens it.
        SearchCoupon2Activity allCoupons = Robolectric.buildActivity(SearchCoupon2Activity.class, all).setup().get();
        RecyclerView allList = allCoupons.findViewById(R.id.recyclerView);
        waitUntil("all coupons on screen", () -> allList.getChildCount() > 0);
        allList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(allCoupons).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** A coupon list as the home grid opens it: search type 1 天猫, 3 拼多多, 4 京东. */
    private static RecyclerView couponList(int searchType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCoupon2Activity.class)
                .putExtra("search_type", searchType).putExtra("keyword", "");
        return Robolectric.buildActivity(SearchCoupon2Activity.class, intent).setup().get().findViewById(R.id.recyclerView);
    }

    private static void firstRowShows(RecyclerView list, String name) {
        // The adapter count is checked first, so rows(list).get(0) is never read from an empty
        // list.
        waitUntil("first row " + name, () -> list.getAdapter().getItemCount() > 0 && rows(list).get(0).contains(name));
    }

    @Test
    public void popularitySortsBothWaysAndTheDefaultSortUndoesAPddPriceSort() {
        RecyclerView tmall = couponList(1);
        View popularity = tmall.getRootView().findViewById(R.id.sort_popularity);
        waitUntil("the Tmall coupons", () -> tmall.getAdapter().getItemCount() > 0);
        // The first click sorts one way and the second reverses it, so the first row flips between
        // the two products.
        popularity.performClick();
        firstRowShows(tmall, "抽纸 原木纸巾");
        popularity.performClick();
        firstRowShows(tmall, "Apple Watch 表带");

        RecyclerView pdd = couponList(3);
        View bar = pdd.getRootView();
        firstRowShows(pdd, "钢化膜 iPhone 8 高清");
        // A price sort on the search-type-3 list changes the first row; the default sort then
        // brings the original first row back.
        bar.findViewById(R.id.sort_price).performClick();
        firstRowShows(pdd, "每日坚果");
        bar.findViewById(R.id.sort_synthesize).performClick();
        firstRowShows(pdd, "钢化膜 iPhone 8 高清");
    }

    @Test
    public void aJdRowOpensTheMembersJdLink() throws Exception {
        // The link is for members, so a user is signed in first.
        signIn("13800000001", "123456");
        RecyclerView jd = couponList(4);
        waitUntil("the JD rows on screen", () -> jd.getChildCount() > 0);
        jd.findViewHolderForAdapterPosition(0).itemView.performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The page is started through the application, so its shadow is polled; peek leaves the
        // intent queued for the next line to take.
        waitUntil("the JD page", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The view intent must carry the member's link, an https URL on the fixed host.
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://u.jd.com/"));
    }
}
