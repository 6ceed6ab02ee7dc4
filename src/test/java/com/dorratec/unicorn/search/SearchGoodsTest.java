/*
 * Drives the goods search screen under Robolectric, starting it with the extras its search entry
 * sends, and checks what the results list shows after each user action. The first test works on
 * one activity throughout: it narrows the list by a price range, widens it again, sorts it by
 * price, switches the goods origin through a dialog and toggles the grid layout. The adapter count
 * from the first load is the baseline for the later waits. The second test opens the single result
 * and checks the intent it starts. Prices are read back from the row texts through one regular
 * expression.
 */
package com.dorratec.unicorn.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.coupon.SearchGoodsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J27: goods search results across Taobao, PDD and JD, price range, sort and layout. */
public class SearchGoodsTest extends JobTest {

    /**
     * Captures the digits and dots after "价：￥" in a row's text, so a row holding "价：￥35.50" yields
     * "35.50", which prices turns into 35.5.
     */
    private static final Pattern PRICE = Pattern.compile("价：￥([0-9.]+)");

    /**
     * Every step shares one activity, so each later wait is judged against the count taken after
     * the first load.
     */
    @Test
    public void filtersByPriceSortsAndSwitchesOrigin() {
        // as the search entry sends it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGoodsActivity.class)
                .putExtra("search_key", "手机壳").putExtra("search_type", 1);
        SearchGoodsActivity activity = Robolectric.buildActivity(SearchGoodsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil("the Taobao results", () -> list.getAdapter().getItemCount() > 1);
        // The wait above makes sure this count covers more than one result before it becomes the
        // baseline.
        int all = list.getAdapter().getItemCount();

        activity.findViewById(R.id.tv_open_drawer).performClick();
        ((EditText) activity.findViewById(R.id.et_amount_min)).setText("20");
        ((EditText) activity.findViewById(R.id.et_amount_max)).setText("50");
        activity.findViewById(R.id.action_confirm).performClick();
        // A count strictly between zero and the baseline shows both that the filter ran and that
        // some rows are left for the price check.
        waitUntil("the results in the price range", () -> list.getAdapter().getItemCount() > 0
                && list.getAdapter().getItemCount() < all);
        for (double price : prices(list)) {
            assertTrue("price " + price + " outside 20..50", price >= 20 && price <= 50);
        }

        activity.findViewById(R.id.action_reset).performClick();
        // Reset must bring back exactly the baseline count, which shows the range was dropped.
        waitUntil("all results again", () -> list.getAdapter().getItemCount() == all);
        // a highest price past the int range bounds nothing
        ((EditText) activity.findViewById(R.id.et_amount_max)).setText("99999999999");
        activity.findViewById(R.id.action_confirm).performClick();
        waitUntil("all results under it", () -> list.getAdapter().getItemCount() == all);
        // Sorting reorders without filtering, so the same count is expected, and the loop below
        // checks each neighbouring pair falls or stays level: 48.0, 35.5, 35.5 passes.
        activity.findViewById(R.id.sort_price).performClick();
        waitUntil("the results by price", () -> list.getAdapter().getItemCount() == all);
        List<Double> prices = prices(list);
        for (int i = 1; i < prices.size(); i++) {
            assertTrue("not by price, highest first: " + prices, prices.get(i - 1) >= prices.get(i));
        }

        activity.findViewById(R.id.tv_select_origin).performClick();
        waitUntil("the origin dialog", () ->
                activity.getFragmentManager().findFragmentByTag("selectGoodsOriginDialog") != null);
        DialogFragment origins = (DialogFragment) activity.getFragmentManager().findFragmentByTag("selectGoodsOriginDialog");
        // The choice is tapped inside the dialog's own view, and the wait then holds until the
        // first row names the new origin.
        origins.getDialog().findViewById(R.id.action_origin_pdd).performClick();
        waitUntil("the PDD results", () -> list.getAdapter().getItemCount() > 0
                && rows(list).get(0).contains("拼多多"));
        for (String row : rows(list)) {
            assertTrue(row, row.contains("拼多多"));
        }
        // the cards that showed Taobao goods keep no Taobao price once they show PDD goods
        waitUntil("the PDD cards", () -> list.getChildCount() > 0 && shows(list.getChildAt(0), "拼多多"));
        // Each bound card's price view is read directly, since a reused card could still carry
        // text from the previous origin.
        for (int i = 0; i < list.getChildCount(); i++) {
            String price = ((TextView) list.getChildAt(i).findViewById(R.id.tv_price)).getText().toString();
            assertFalse(price, price.startsWith("淘宝价"));
        }

        // the layout button switches between one goods a row and two
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // The span of the first item toggles between 1 and 2, so 3 - span expects 1 to become 2
        // and 2 to become 1.
        int span = grid.getSpanSizeLookup().getSpanSize(0);
        activity.findViewById(R.id.ib_list_mode).performClick();
        assertEquals(3 - span, grid.getSpanSizeLookup().getSpanSize(0));
    }

    @Test
    public void jdGoodsWithoutACouponOpensItsPage() throws Exception {
        // The account is signed in before search type 3 is started.
        signIn("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGoodsActivity.class)
                .putExtra("search_key", "AirPods").putExtra("search_type", 3);
        SearchGoodsActivity activity = Robolectric.buildActivity(SearchGoodsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Exactly one card is expected for this keyword and type.
        waitUntil("the JD goods", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The goods page is started from the application, so both the wait and the pop use the
        // application's started-activity queue.
        waitUntil("the goods page", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://u.jd.com/"));
    }

    /**
     * Asserts a price match on every row, so the test fails on a row without one; prices come back
     * in list order.
     */
    private static List<Double> prices(RecyclerView list) {
        List<Double> out = new ArrayList<>();
        for (String row : rows(list)) {
            Matcher m = PRICE.matcher(row);
            assertTrue(row, m.find());
            out.add(Double.valueOf(m.group(1)));
        }
        return out;
    }
}
