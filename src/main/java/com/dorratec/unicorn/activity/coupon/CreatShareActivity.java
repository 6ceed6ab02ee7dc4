/*
 * Builds a share poster for one goods item: onCreate reads the intent extras, fills the title,
 * prices, coupon label and picture through showGoods, and puts a QR code of the share link, made
 * by createQrCode, into the layout. The buttons then render the laid-out poster view into a bitmap
 * with drawPoster. That bitmap either goes to ShareUtils for WeChat or is written to a JPEG file
 * by savePoster. layoutPoster and shareUtils are assigned in onCreate and used by every click, so
 * they must be set before any button can fire.
 */
package com.dorratec.unicorn.activity.coupon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.FileUtils;
import com.dorratec.unicorn.util.ShareUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享海报: the picture, name and prices of one goods item with a QR code of its share link.
 * The poster is drawn into one picture, which goes to WeChat or is saved.
 * Extras: "flag" ("other" for Taobao/Tmall, "pdd"), "share_url" and "CouponData" (CouponBean).
 */
public class CreatShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Width and height in pixels of the QR bitmap; createQrCode also sizes its pixel array from
     * it, 360 * 360 = 129600 ints.
     */
    private static final int QR_CODE_SIZE = 360;
    private View layoutPoster;
    private ShareUtils shareUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_share);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("分享海报");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The view whose current on-screen drawing becomes the shared or saved picture.
        layoutPoster = findViewById(R.id.layout_poster);
        findViewById(R.id.btn_wx_friend).setOnClickListener(this);
        findViewById(R.id.btn_wx_moments).setOnClickListener(this);
        findViewById(R.id.btn_save_picture).setOnClickListener(this);
        shareUtils = new ShareUtils(this);

        Bundle extras = getIntent().getExtras();
        // Without extras the screen keeps the layout's placeholders and gets no QR code, yet the
        // buttons still render and share whatever is shown.
        if (extras == null) {
            return;
        }
        String shareUrl = extras.getString("share_url");
        CouponBean bean = (CouponBean) extras.getSerializable("CouponData");
        if (bean != null) {
            showGoods(bean, extras.getString("flag"));
        }
        // An empty or missing link leaves the QR image as the layout sets it; createQrCode returns
        // null on an encoding failure, which setImageBitmap shows as no image.
        if (!TextUtils.isEmpty(shareUrl)) {
            ImageView ivQrCode = findViewById(R.id.iv_qr_code);
            ivQrCode.setImageBitmap(createQrCode(shareUrl));
        }
    }

    private void showGoods(CouponBean bean, String flag) {
        // The mark in front of the name tells the platform; its first character is red, as on
        // the detail pages.
        int mark = R.string.ic_taobao;
        // The flag is checked first for Pinduoduo; otherwise the bean's origin picks Tmall, and
        // anything else, including a null flag or origin, keeps the Taobao mark.
        if ("pdd".equals(flag)) {
            mark = R.string.ic_pdd;
        } else if ("Tmall".equals(bean.getOrigin())) {
            mark = R.string.ic_tmall;
        }
        SpannableString title = new SpannableString(getString(mark) + bean.getName());
        title.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_pre_price)).setText(String.format("券后价 ￥%s", bean.getPrePrice()));
        TextView tvPrice = findViewById(R.id.tv_price);
        tvPrice.setText(String.format("原价 ￥%s", bean.getPrice()));
        // OR-ing in the strike-through flag keeps whatever paint flags the TextView already has.
        tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView tvCouponMoney = findViewById(R.id.tv_coupon_money);
        // A zero amount hides the coupon label; otherwise the int cast drops any fraction, so an
        // amount of 5.9 would show as 5元券.
        if (bean.getAmount() == 0) {
            tvCouponMoney.setVisibility(View.GONE);
        } else {
            tvCouponMoney.setText(String.format("%s元券", (int) bean.getAmount()));
        }
        // Glide fills the view asynchronously, so the picture appears in a drawn poster only once
        // it has loaded.
        Glide.with(this).load(bean.getPictureUrl()).into((ImageView) findViewById(R.id.iv_picture));
    }

    /**
     * Black on white QR code of the text, size x size pixels.
     */
    private Bitmap createQrCode(String text) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets links with non-ASCII characters be encoded, and a margin of one module keeps
        // only a thin white border around the code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // The writer scales the code to fill the requested 360 x 360 matrix.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE, hints);
            int[] pixels = new int[QR_CODE_SIZE * QR_CODE_SIZE];
            for (int y = 0; y < QR_CODE_SIZE; y++) {
                for (int x = 0; x < QR_CODE_SIZE; x++) {
                    // Pixels are laid out row by row, so module (x, y) lands at y * 360 + x; for x
                    // = 5, y = 2 that is index 725.
                    pixels[y * QR_CODE_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_CODE_SIZE, QR_CODE_SIZE, Bitmap.Config.ARGB_8888);
            // The stride equals the width because each row in the array is exactly 360 pixels
            // long.
            bitmap.setPixels(pixels, 0, QR_CODE_SIZE, 0, 0, QR_CODE_SIZE, QR_CODE_SIZE);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            // Callers get null rather than an exception when the text can't be encoded, for
            // example when it is too long for a QR code.
            return null;
        }
    }

    /**
     * The poster as it is shown, drawn into a bitmap.
     */
    private Bitmap drawPoster() {
        // Sized from the poster's current layout, so this must run after the view has been
        // measured; a zero width or height would make createBitmap throw. Button clicks come after
        // layout, which meets this.
        Bitmap bitmap = Bitmap.createBitmap(layoutPoster.getWidth(), layoutPoster.getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the view and its children as they are now, including the QR code and
        // whatever picture Glide has loaded so far.
        layoutPoster.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wx_friend:
                // Both WeChat buttons share a freshly drawn poster and differ only in the second
                // argument passed to sharePicByWx.
                shareUtils.sharePicByWx(drawPoster(), 0);
                break;
            case R.id.btn_wx_moments:
                shareUtils.sharePicByWx(drawPoster(), 1);
                break;
            case R.id.btn_save_picture:
                savePoster();
                break;
        }
    }

    private void savePoster() {
        // The app's external pictures folder is preferred; it is null when external storage is
        // unavailable, so the internal files folder is the fallback.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        try {
            // The millisecond timestamp gives each save its own file name, so repeated saves don't
            // overwrite one another.
            String path = FileUtils.saveFile(this, dir.getPath() + "/", "poster_" + System.currentTimeMillis() + ".jpg", drawPoster());
            ToastUtils.showCenter("图片已保存：" + path);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showCenter("图片保存失败");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
