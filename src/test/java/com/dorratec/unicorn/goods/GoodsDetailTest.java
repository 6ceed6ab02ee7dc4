/*
 * Exercises three goods detail screens reached from the app's lists: the coupon detail from the
 * coupon tab, the detail from the home screen's hot goods, and the PDD detail through the home
 * menu. Each test waits for the page's pictures and token text, then taps the copy, share or buy
 * buttons and checks what they start, copy or toast. For signed-in members it also checks the
 * records the server holds afterwards. One test signs nobody in and checks that the buttons only
 * toast and start nothing.
 */
package com.dorratec.unicorn.goods;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.coupon.CouponDetailActivity;
import com.dorratec.unicorn.activity.coupon.CreatShareActivity;
import com.dorratec.unicorn.activity.coupon.GoodsDetailActivity;
import com.dorratec.unicorn.activity.coupon.PddGoodsDetailActivity;
import com.dorratec.unicorn.activity.coupon.SearchCoupon2Activity;
import com.dorratec.unicorn.activity.coupon.WebActivity;
import com.dorratec.unicorn.model.CouponBean;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J20 Taobao goods detail, J21 the second goods detail page, J22 PDD goods detail. */
public class GoodsDetailTest extends GoodsScreens {

    /** Waits for the detail page's pictures, its description and its shown token; the token. */
    private static String detailShown(android.app.Activity detail) {
        // The banner's first child is its ViewPager, whose children are the picture pages, so
        // counting them shows the pictures have loaded.
        ViewPager pictures = (ViewPager) ((Banner) detail.findViewById(R.id.banner)).getChildAt(0);
        RecyclerView description = detail.findViewById(R.id.recyclerView10);
        TextView token = detail.findViewById(R.id.couponToken);
        // The token counts as shown only once its text ends with the ￥ sign, so a label still
        // without the token keeps the wait going.
        waitUntil("pictures, description and token", () -> pictures.getChildCount() > 0 && description.getChildCount() > 0
                && token.isShown() && token.getText().toString().endsWith("￥"));
        // the description pictures come from their https host
        ImageView page = description.getChildAt(0).findViewById(R.id.imageView);
        waitUntil("a description picture", () -> page.getDrawable() != null);
        String text = token.getText().toString();
        // Keeps the text from the first ￥ onward. A text such as "label ￥AB12￥" gives "￥AB12￥",
        // the part later compared with the clipboard.
        return text.substring(text.indexOf('￥'));
    }

    @Test
    public void taobaoDetailAsksForTaobaoAuthorisationThenCopiesSharesAndBuys() throws Exception {
        signIn("13800000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapFirstRow(tab(main, R.id.navigation_coupon).findViewById(R.id.recyclerView));
        CouponDetailActivity detail = next(main, CouponDetailActivity.class);
        // The goods id from the intent's coupon is what the share path and the server records are
        // checked against.
        String id = ((CouponBean) detail.getIntent().getSerializableExtra("coupon_bean")).getId();
        String token = detailShown(detail);

        // 李四 has not authorised Taobao: the share asks for it
        detail.findViewById(R.id.btn_copy).performClick();
        WebActivity oauth = next(detail, WebActivity.class);
        assertTrue(oauth.getIntent().getStringExtra("url").startsWith("https://oauth.taobao.com/authorize"));
        WebView page = oauth.findViewById(R.id.webView);
        // Plays the redirect the authorisation page would make, with the access token in the
        // fragment, straight into the page's web view client.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://oauth.m.taobao.com/oauth2/result#access_token=6201b2a7c&token_type=Bearer&expires_in=86400");
        waitUntil("the authorisation saved", oauth::isFinishing);
        // Once authorisation is saved, the first copy tap goes on to put the token on the
        // clipboard and offer to open Taobao.
        waitUntil("the member's password copied", () -> clipboard().equals(token));
        waitUntil("the offer to open Taobao", () -> detail.getFragmentManager().findFragmentByTag("ConfirmDialog") != null);

        // With authorisation saved, the same button now opens the share screen instead of the
        // authorisation page.
        detail.findViewById(R.id.btn_copy).performClick();
        Intent share = started(detail, CreatShareActivity.class);
        // The share path is the goods id followed by the signed-in member's phone, for example
        // /goods/<id>/<phone>.
        assertEquals("/goods/" + id + "/13800000002", path(share.getStringExtra("share_url")));
        assertTrue(records(4).contains(id));

        detail.findViewById(R.id.btn_collect).performClick();
        Intent[] buy = new Intent[1];
        // The one-element array lets the wait condition keep the intent it found, since a lambda
        // cannot assign a local variable.
        waitUntil("the Taobao page", () -> (buy[0] = nextScreen(detail)) != null);
        // The buy link ends with this member's pid. In the PDD test the other member's links carry
        // mm_100001 instead.
        assertTrue(buy[0].toString(), buy[0].getDataString().endsWith("pid=mm_100002"));
        assertTrue(records(3).contains(id));
    }

    @Test
    public void detailButtonsNeedLogIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapFirstRow(tab(main, R.id.navigation_coupon).findViewById(R.id.recyclerView));
        CouponDetailActivity detail = next(main, CouponDetailActivity.class);
        detailShown(detail);
        for (int button : new int[] {R.id.btn_copy, R.id.btn_collect}) {
            detail.findViewById(button).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        // Idling the main looper runs anything the taps posted, so the null below means no screen
        // was started at all, not just not yet.
        shadowOf(getMainLooper()).idle();
        assertNull(nextScreen(detail));
    }

    private static String path(String url) {
        return android.net.Uri.parse(url).getPath();
    }

    @Test
    public void secondDetailPageShowsTheTokenRecordsTheVisitSharesAndBuys() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView hot = main.findViewById(R.id.rv_goods);
        tapFirstRow(hot);
        GoodsDetailActivity detail = next(main, GoodsDetailActivity.class);
        String id = ((CouponBean) detail.getIntent().getSerializableExtra(GoodsDetailActivity.COUPON_BEAN)).getId();
        // a Tmall goods: its picture instead of the picture pages
        ImageView picture = detail.findViewById(R.id.icon);
        TextView tokenView = detail.findViewById(R.id.couponToken);
        waitUntil("the picture", () -> picture.isShown() && picture.getDrawable() != null);
        // The wait message includes the token view's text at the moment the wait is set up, as the
        // label for this wait.
        waitUntil("token " + tokenView.getText(), () -> tokenView.isShown() && tokenView.getText().toString().endsWith("￥"));
        String token = tokenView.getText().toString().substring(tokenView.getText().toString().indexOf('￥'));
        // records throws IOException, which the lambda turns into a test failure. Type 2 holds the
        // opened goods.
        waitUntil("the visit recorded", () -> {
            try {
                return records(2).contains(id);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });

        detail.findViewById(R.id.btn_share).performClick();
        Intent share = started(detail, CreatShareActivity.class);
        assertEquals("/goods/" + id + "/13800000001", path(share.getStringExtra("share_url")));

        detail.findViewById(R.id.btn_collect).performClick();
        // The buy button still copies the token when Taobao is not installed, and the toast that
        // follows says so.
        assertEquals(token, clipboard());
        assertEquals("未安装淘宝", ShadowToast.getTextOfLatestToast());
    }

    /** The PDD detail page, opened from the home menu's PDD list. */
    static PddGoodsDetailActivity pddDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu texts arrive after the screen is built, so the grid is searched only once the
        // PDD entry shows.
        waitUntil("the home menu", () -> shows(main.getWindow().getDecorView(), "拼多多"));
        tapItem(main.findViewById(R.id.grid_menu), "拼多多");
        SearchCoupon2Activity list = next(main, SearchCoupon2Activity.class);
        tapFirstRow(list.findViewById(R.id.recyclerView));
        return next(list, PddGoodsDetailActivity.class);
    }

    @Test
    public void pddDetailShowsTheGalleryAndGivesTheMembersLinks() throws Exception {
        signIn("13800000001", "123456");
        PddGoodsDetailActivity detail = pddDetail();
        CouponBean bean = (CouponBean) detail.getIntent().getSerializableExtra("coupon_bean");
        ViewPager pictures = (ViewPager) ((Banner) detail.findViewById(R.id.banner)).getChildAt(0);
        RecyclerView gallery = detail.findViewById(R.id.recyclerView10);
        waitUntil("pictures and gallery", () -> pictures.getChildCount() > 0 && gallery.getChildCount() > 0);
        // The title must show the goods name carried in the intent's bean.
        assertTrue(find(detail.findViewById(R.id.title), bean.getName()) != null);

        detail.findViewById(R.id.btn_copy).performClick();
        Intent share = started(detail, CreatShareActivity.class);
        assertEquals("pdd", share.getStringExtra("flag"));
        // The share link names the goods id and this member's pid, mm_100001.
        assertTrue(share.getStringExtra("share_url"), share.getStringExtra("share_url")
                .contains("goods.html?goods_id=" + bean.getId() + "&pid=mm_100001"));

        detail.findViewById(R.id.btn_collect).performClick();
        // Buying opens the coupon landing page for the same goods inside the app's web screen.
        assertTrue(started(detail, WebActivity.class).getStringExtra("url").contains("duo_coupon_landing.html?goods_id=" + bean.getId()));
    }
}
