/*
 * Exercises the three main tabs of MainActivity against the test backend. On the home tab it
 * covers the banner, menu grid, benefits and hot goods, with the screens they open. On the coupon
 * tab it covers the list, paging, reopening and sorting; it also checks how the home category
 * strip handles tabs switched quickly, and the share tab's poster. Most tests build a fresh
 * MainActivity, wait until server data is on screen, then click and inspect the intent the click
 * started. scrollToEnd lets a test act between the list asking for its next page and that page's
 * answer, which is how the races over late results are provoked.
 */
package com.dorratec.unicorn.goods;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.coupon.CouponDetailActivity;
import com.dorratec.unicorn.activity.coupon.GoodsDetailActivity;
import com.dorratec.unicorn.activity.coupon.SearchClassesActivity;
import com.dorratec.unicorn.activity.coupon.SearchCoupon2Activity;
import com.dorratec.unicorn.activity.coupon.WebActivity;
import com.dorratec.unicorn.activity.user.LoginActivity;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.CouponBean;
import com.youth.banner.Banner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J05 home tab, J06 coupon tab, J07 share tab. */
public class TabsTest extends GoodsScreens {

    @Test
    public void homeShowsBannerBroadcastMenuBenefitsAndHotGoods() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The Banner holds a ViewPager as its first child, and that pager's page views are what
        // the test clicks.
        ViewPager banner = (ViewPager) ((Banner) activity.findViewById(R.id.banner)).getChildAt(0);
        RecyclerView benefits = activity.findViewById(R.id.rv_benefit);
        RecyclerView goods = activity.findViewById(R.id.rv_goods);
        // The five parts load separately, so one wait covers them all; the benefit list must hold
        // exactly two rows.
        waitUntil("the home page from the server", () -> banner.getChildCount() > 0 && shows(root, "邀请好友，一起省钱")
                && shows(root, "拼多多") && benefits.getChildCount() == 2 && goods.getChildCount() > 0);
        // the hot goods are the best sellers
        assertTrue(shows(goods.getChildAt(0), "抽纸 原木纸巾 24包整箱"));

        banner.getChildAt(0).performClick();
        // The banner opens a web page of the home-banner type whose URL points at a topic.
        Intent web = started(activity, WebActivity.class);
        assertEquals(WebActivity.HOMEBANNER, web.getStringExtra("type"));
        // The URL itself is the assert message, so a failure shows what was opened.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("/topic?key="));

        tapItem(activity.findViewById(R.id.grid_menu), "天猫");
        // That grid entry passes search type 1 to the coupon list.
        assertEquals(1, started(activity, SearchCoupon2Activity.class).getIntExtra("search_type", 0));
        tapItem(activity.findViewById(R.id.grid_menu), "9块9包邮");
        // next builds the started coupon list, so its own loading can be waited on.
        RecyclerView cheap = next(activity, SearchCoupon2Activity.class).findViewById(R.id.recyclerView);
        // the four coupons at 9.9 yuan at most after the coupon
        waitUntil("the 9.9 goods", () -> cheap.getAdapter().getItemCount() == 4);
        tapItem(activity.findViewById(R.id.grid_menu), "分类");
        View classes = next(activity, SearchClassesActivity.class).getWindow().getDecorView();
        waitUntil("the hot words", () -> shows(classes, "AirPods"));

        // 一键分享 is for members
        benefits.getChildAt(1).findViewById(R.id.img).performClick();
        // With nobody signed in, tapping this benefit starts LoginActivity instead.
        started(activity, LoginActivity.class);

        goods.getChildAt(0).performClick();
        // The tapped goods row passes its CouponBean as a serializable extra under
        // GoodsDetailActivity.COUPON_BEAN.
        CouponBean bean = (CouponBean) started(activity, GoodsDetailActivity.class).getSerializableExtra(GoodsDetailActivity.COUPON_BEAN);
        assertEquals("600000000015", bean.getId());
    }

    @Test
    public void couponTabListsCouponsAndOpensTheDetail() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = tab(activity, R.id.navigation_coupon).findViewById(R.id.recyclerView);
        waitUntil("the coupons", () -> list.getChildCount() > 0);
        // The title is read before the tap so it can be compared with the bean the tap passes on;
        // it may hold more than the name, so containment is checked.
        String title = ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString();

        tapFirstRow(list);
        CouponBean bean = (CouponBean) started(activity, CouponDetailActivity.class).getSerializableExtra("coupon_bean");
        assertTrue(title, title.contains(bean.getName()));
        // newest listed first, expired coupons left out
        assertEquals("600000000017", bean.getId());
    }

    @Test
    public void homeCategoryShowsOnlyTheCategoryChosenLast() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View postage = activity.findViewById(R.id.layout_postage);
        TabLayout tabs = postage.findViewById(R.id.tabLayout);
        RecyclerView list = postage.findViewById(R.id.recyclerView);
        SwipeRefreshLayout swipe = postage.findViewById(R.id.swipeRefresh);
        // Six tabs and the four 9.9 coupons mark the strip as loaded before any tab is switched.
        waitUntil("the categories and the 9.9 coupons", () -> tabs.getTabCount() == 6 && list.getAdapter().getItemCount() == 4);
        // 数码配件 chosen, then 美食 before the first answer is in
        tabs.getTabAt(3).select();
        // Tab 4 is selected right after tab 3, so tab 3's answer may arrive after tab 4's request;
        // the list must still end up with tab 4's rows only.
        tabs.getTabAt(4).select();
        waitUntil("the food coupons", () -> !swipe.isRefreshing() && list.getAdapter().getItemCount() > 0);
        // The real-time sleep lets any late network answer arrive, and idle then runs its posted
        // updates, so a stale tab-3 answer would show up in the rows.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        List<String> rows = rows(list);
        // Exactly one row, and it is the food coupon; more rows would mean the earlier category's
        // answer was merged in.
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("辣条"));
    }

    @Test
    public void couponTabPagesOnSortsAndOpensAgainOnTheFirstPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = tab(activity, R.id.navigation_coupon);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // The first page holds ten rows; scrolling to the end loads five more, for 15 in all.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        List<String> first = rows(list);
        scrollToEnd(tab, () -> { });
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 15);

        // A fresh MainActivity must start on the first page again, with the same rows as before
        // and not the 15 shown earlier.
        View again = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.navigation_coupon);
        RecyclerView list2 = again.findViewById(R.id.recyclerView);
        waitUntil("the list", () -> list2.getAdapter().getItemCount() > 0);
        assertEquals(first, rows(list2));

        // sorted by sales while the second page is on its way
        scrollToEnd(again, () -> again.findViewById(R.id.sort_sales).performClick());
        SwipeRefreshLayout swipe = again.findViewById(R.id.swipeRefresh);
        waitUntil("the best sellers", () -> !swipe.isRefreshing() && list2.getAdapter().getItemCount() >= 10);
        // As in the category test, the sleep and idle let any late second-page answer land before
        // the rows are read.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        List<String> sales = rows(list2);
        assertEquals(sales.toString(), 10, sales.size());
        assertTrue(sales.get(0), sales.get(0).contains("抽纸"));
    }

    /** Scrolls the coupon list to its last row; then runs right after the list asked for the next page. */
    private static void scrollToEnd(View tab, Runnable then) {
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // The listener is added before scrolling so it sees the list come to rest.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle state means the scroll is over and the last row is bound.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // the tab's own listener, told after this one, asks for the page first
                    new Handler(getMainLooper()).postAtFrontOfQueue(then);
                    // Removing itself keeps then from running again on later scrolls of the same
                    // list.
                    recyclerView.removeOnScrollListener(this);
                }
            }
        });
        // Targets the last adapter position; the list must already hold rows, or the position
        // would be -1.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Two simulated seconds let the smooth scroll finish and the posted then run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void shareTabMakesThePosterForWeChat() throws Exception {
        // The user must be signed in before the activity starts; the wait for uid 100001 shows the
        // stored log-in was picked up.
        signIn("13800000001", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the stored log-in", () -> "100001".equals(User.uid));
        View share = tab(activity, R.id.navigation_share);
        // 1/3 is the poster pager's counter, so its text means the posters have loaded.
        waitUntil("the posters", () -> shows(share, "1/3"));

        share.findViewById(R.id.btn_share).performClick();
        // Both the fragment and its dialog must exist, since the fragment can be added before its
        // dialog is created.
        waitUntil("the share choice", () -> activity.getFragmentManager().findFragmentByTag("ShareDialog") != null
                && ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("ShareDialog")).getDialog() != null);
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("ShareDialog");
        GridView choices = ((android.app.DialogFragment) dialog).getDialog().findViewById(R.id.gridView);
        waitUntil("the choices", () -> choices.getChildCount() > 0);
        // Picks the first share choice; the checks after it expect the WeChat path.
        choices.performItemClick(choices.getChildAt(0), 0, 0);

        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        // The poster sits under the external cache dir in a folder named by today's yyyyMMdd, with
        // the same date in the file name, so the test builds the same path.
        File poster = new File(activity.getExternalCacheDir(), day + "/hi_" + day + ".jpg");
        assertTrue(poster.length() > 0);
        // The poster is written even though sharing then stops with the not-installed toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
