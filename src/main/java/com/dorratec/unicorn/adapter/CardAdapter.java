/*
 * Renders share cards, one per image URL in a ShareImgBean. Each card shows that URL's background
 * image plus a QR code for the bean's single QR URL. The bean is shared by all cards and can be
 * swapped with update, which redraws everything. The holder also carries QR and bitmap helpers:
 * generate draws a QR with a centered logo, updateBit and deleteWhite reshape a matrix around its
 * drawn area, stringToBitmap decodes a Base64 image, and getViewBitmap renders a view at a fixed
 * size.
 */
package com.dorratec.unicorn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.ShareImgBean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * mBitmap is static, so it is shared by all instances. Each instance binds through its own
 * context.
 */
public class CardAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ShareImgBean shareImg;
    public static ArrayList<Bitmap> mBitmap = new ArrayList<>();

    public CardAdapter(FragmentActivity context, ShareImgBean shareImg, int agentType) {
        // The activity is kept as a plain Context and used for inflation and Glide loads.
        this.mContext = context;
        this.shareImg = shareImg;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's, attaching to parent only for
        // layout params.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_card_item, parent, false);
        return new CardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CardViewHolder) holder).setData(mContext, position, shareImg);
    }

    /**
     * Replaces the bean and rebinds every card. The new bean's URL list must not be null, because
     * getItemCount reads its size.
     */
    public void update(ShareImgBean shareImg) {
        this.shareImg = shareImg;
        notifyDataSetChanged();
    }

    /**
     * Returns the static list itself, not a copy, so every instance sees the same list.
     */
    public ArrayList<Bitmap> getBitmap() {
        return mBitmap;
    }


    @Override
    public int getItemCount() {
        // shareImg and its url list must not be null.
        return shareImg.getImgUrls().size();
    }

    /**
     * Being static, the holder keeps no reference to the adapter; everything it binds arrives
     * through setData.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView ivQrcode;
        CardView cardView;

        public CardViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            ivQrcode = itemView.findViewById(R.id.iv_qrcode);
            cardView = itemView.findViewById(R.id.cardView);

        }

        public void setData(Context context, int position, ShareImgBean shareImg) {
            // skipMemoryCache makes every bind fetch the background again instead of reusing
            // Glide's memory cache.
            GlideApp.with(context)
                    .asBitmap()
                    .load(shareImg.getImgUrls().get(position).getBackurl())
                    .skipMemoryCache(true)
                    .into(imageView);
            // Every card encodes the same QR URL, again on each bind, at 400 by 400 pixels. A null
            // result from a failed encode leaves the QR view empty.
            Bitmap bitmap = generateBitmap(shareImg.getQrCodeUrl(), 400, 400);
            Log.d("loadImgData", "setData: " + bitmap);
            ivQrcode.setImageBitmap(bitmap);
        }

        public static Bitmap stringToBitmap(String string) {
            // 将字符串转换成Bitmap类型
            Bitmap bitmap = null;
            try {
                byte[] bitmapArray;
                // Uses Base64.DEFAULT. Malformed Base64 throws IllegalArgumentException, which is
                // caught, so the method returns null; decodeByteArray also returns null for bytes
                // that are not an image.
                bitmapArray = Base64.decode(string, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("loadImgData", "Exception: " + e.getMessage());
            }
            return bitmap;
        }

        private BitMatrix updateBit(BitMatrix matrix, int margin) {
            // margin is the number of blank modules to put on each side.
            int doubleMargin = margin * 2;
            // The rectangle is left, top, width and height of the area that has set bits.
            int[] rec = matrix.getEnclosingRectangle();  //获取二维码图案的属性
            int resWidth = rec[2] + doubleMargin;
            int resHeight = rec[3] + doubleMargin;
            BitMatrix resMatrix = new BitMatrix(resWidth, resHeight); // 按照自定义边框生成新的BitMatrix
            resMatrix.clear();
            // Example: a drawn area at 10,10 of size 100 by 100 with margin 5 gives a 110 by 110
            // matrix, and source point 10,10 lands at 5,5.
            for (int i = margin; i < resWidth - margin; i++) {   //循环，将二维码图案绘制到新的bitMatrix中
                for (int j = margin; j < resHeight - margin; j++) {
                    if (matrix.get(i - margin + rec[0], j - margin + rec[1])) {
                        resMatrix.set(i, j);
                    }
                }
            }
            return resMatrix;
        }

        public void generate(ImageView imageView, String contents) {
            Bitmap bitmap = generateBitmap(contents, 300, 300);
            // The logo is the user's photo when one is loaded, and the app icon otherwise.
            Bitmap watermark = User.userPhoto != null ? User.userPhoto : BitmapFactory.decodeResource(
                    imageView.getContext().getResources(), R.mipmap.ic_launcher);
            bitmap = addLogo(bitmap, watermark);
            imageView.setImageBitmap(bitmap);
        }

        private Bitmap generateBitmap(String content, int width, int height) {
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // UTF-8 lets non-ASCII content be encoded, level H is ZXing's highest error
            // correction, and MARGIN 1 keeps a one-module quiet zone.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = null;
            try {
                // ZXing scales the code to the requested size. It throws WriterException when
                // content cannot be encoded, for example when it is too long, and the method then
                // returns null.
                matrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
                int[] pixels = new int[width * height];
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        // The matrix is read as x then y, so j is the column and i the row in the
                        // row-major pixel index i*width+j. Set modules become black, since RGB_565
                        // drops alpha, and the rest become white.
                        if (matrix.get(j, i)) {
                            pixels[i * width + j] = 0x00000000;
                        } else {
                            pixels[i * width + j] = 0xffffffff;
                        }

                    }
                }
                return Bitmap.createBitmap(pixels, 0, width, width, height,
                        Bitmap.Config.RGB_565);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            return null;
        }

        private static BitMatrix deleteWhite(BitMatrix matrix) { // 对二维码删除周围空白
            int[] rec = matrix.getEnclosingRectangle();
            // Copies the drawn area from its top-left corner into a matrix one larger in each
            // dimension than the rectangle's reported width and height.
            int resWidth = rec[2] + 1;
            int resHeight = rec[3] + 1;
            BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
            resMatrix.clear();
            for (int i = 0; i < resWidth; i++) {
                for (int j = 0; j < resHeight; j++) {
                    if (matrix.get(i + rec[0], j + rec[1])) {
                        resMatrix.set(i, j);
                    }
                }
            }
            return resMatrix;
        }

        private Bitmap addLogo(Bitmap bitmap, Bitmap watermark) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The top-left point that centers the watermark at full size; scaling around the
            // center later shrinks it in place.
            int startX = (width - watermark.getWidth()) / 2;
            int startY = (height - watermark.getHeight()) / 2;
            int markWidth = watermark.getWidth();
            int markHeight = watermark.getHeight();
            Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            // 画框原图
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            float scale = 1;
            // 将水印缩小
            while (markWidth / scale > width / 5 || markHeight / scale > height / 5) {
                scale = scale * 2;
            }
            scale = 1 / scale;
            Log.d("getinfo", "addLogo: " + scale);
            // Scaling around the center keeps the centered logo centered: with the example above
            // it spans 125 to 175 on a 300-pixel code.
            canvas.scale(scale, scale, width / 2, height / 2);
            // 在源图片的中间添加水印图
            canvas.drawBitmap(watermark, startX, startY, null);
            // Undoes the scale saved before drawing the logo, so the canvas ends in its original
            // state.
            canvas.restore();
            return resultBitmap;
        }

        /**
         * 将View转为bitmap
         */
        private Bitmap getViewBitmap(View v) {
            v.setDrawingCacheEnabled(true);

            // Measures at exactly 621 by 1104 pixels whatever the parent allows, then lays out at
            // the origin, so the drawing cache captures the whole view at that size.
            v.measure(View.MeasureSpec.makeMeasureSpec(621, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1104, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.buildDrawingCache();

            return v.getDrawingCache();
        }
    }
}
