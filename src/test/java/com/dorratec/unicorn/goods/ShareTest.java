/*
 * Drives two sharing flows against the app's screens: from a goods detail screen to the poster
 * screen, and from the home benefit entry to the share feed. Both flows sign in first and move
 * between activities with the inherited next helper. They read the outcomes from Robolectric's
 * shadows: the latest toast, the latest popup window and the clipboard. The poster check decodes
 * the QR image back into text with ZXing, so the picture itself has to match the share_url extra.
 */
package com.dorratec.unicorn.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.coupon.CreatShareActivity;
import com.dorratec.unicorn.activity.coupon.ExtensionActivity;
import com.dorratec.unicorn.activity.coupon.PddGoodsDetailActivity;
import com.dorratec.unicorn.model.CouponBean;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J23 share poster, J24 one-key share feed. */
public class ShareTest extends GoodsScreens {

    @Test
    public void posterShowsTheGoodsWithTheQrCodeOfTheShareLinkAndSaves() throws Exception {
        signIn("13800000001", "123456");
        PddGoodsDetailActivity detail = GoodsDetailTest.pddDetail();
        detail.findViewById(R.id.btn_copy).performClick();
        CreatShareActivity poster = next(detail, CreatShareActivity.class);
        // The poster screen's own intent extras are the reference values, so the title and price
        // checks compare the views against this bean rather than against fixed text.
        CouponBean bean = (CouponBean) poster.getIntent().getSerializableExtra("CouponData");
        assertTrue(find(poster.findViewById(R.id.tv_title), bean.getName()) != null);
        assertTrue(shows(poster.findViewById(R.id.tv_pre_price), "券后价 ￥" + bean.getPrePrice()));

        // The cast chain assumes the QR view holds a BitmapDrawable; any other drawable type ends
        // the test with a ClassCastException.
        Bitmap qr = ((BitmapDrawable) ((ImageView) poster.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // getPixels fills the array row by row with a stride equal to the width, which is the ARGB
        // layout RGBLuminanceSource reads; a 200 by 200 code needs 40000 entries.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(poster.getIntent().getStringExtra("share_url"), text);

        poster.findViewById(R.id.btn_save_picture).performClick();
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved, saved.startsWith("图片已保存："));
        // The saved path is the toast text after its prefix, and File.length() is 0 for a missing
        // file, so a missing file and an empty one both fail here.
        assertTrue(new File(saved.substring("图片已保存：".length())).length() > 0);

        poster.findViewById(R.id.btn_wx_friend).performClick();
        // Under Robolectric the share target app is not installed, so the expected outcome is the
        // not-installed toast rather than a share.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneKeyShareCopiesTheTextAndSharesThePicture() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView benefits = main.findViewById(R.id.rv_benefit);
        // Child index 1 exists only once both benefit pictures are laid out; tapping before that
        // would fail.
        waitUntil("the benefit pictures", () -> benefits.getChildCount() == 2);
        benefits.getChildAt(1).findViewById(R.id.img).performClick();
        ExtensionActivity feed = next(main, ExtensionActivity.class);
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        waitUntil("the share feed", () -> list.getChildCount() > 0);

        list.getChildAt(0).findViewById(R.id.btn_share).performClick();
        assertEquals("商品描述已复制到剪切板！", ShadowToast.getTextOfLatestToast());
        // the newest listed recommended goods comes first
        assertTrue(clipboard(), clipboard().startsWith("【夏季雪纺碎花连衣裙女中长款】"));
        // The share popup is looked up through the application shadow because no view held by this
        // test anchors it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.ll_wx).performClick();
        // The picture share completes asynchronously, so the toast is polled rather than read
        // once.
        waitUntil("the picture sent to WeChat", () -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
    }
}
