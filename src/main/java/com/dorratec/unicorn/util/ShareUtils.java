/*
 * Sends pictures to WeChat through its open SDK, either as a bitmap in memory or as a file on
 * disk, to a chat or to Moments. The constructor creates the API client and registers the app id
 * once per instance. Each public method checks its input, builds a WXImageObject and hands it,
 * with a thumbnail source, to send. send checks that WeChat is installed, attaches a 150x150 JPEG
 * thumbnail, picks the scene and submits the request. Each failure is reported as a centred toast.
 */
package com.dorratec.unicorn.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.dorratec.unicorn.global.Constants;
import com.dorratec.unicorn.tool.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Shares pictures to WeChat. Scene 0 is a chat ({@link SendMessageToWX.Req#WXSceneSession}),
 * 1 the Moments ({@link SendMessageToWX.Req#WXSceneTimeline}).
 */
public class ShareUtils {

    private static final String FILE_PROVIDER = "com.dorratec.unicorn.fileProvider";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** First WeChat version that reads shared files through a FileProvider uri. */
    private static final int FILE_PROVIDER_SUPPORT_API = 0x27000D00;
    private static final int THUMB_SIZE = 150;

    private final Context context;
    private final IWXAPI api;

    public ShareUtils(Context context) {
        this.context = context;
        // Registering the app id with WeChat lets requests sent later through this client be made
        // under it.
        api = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID, true);
        api.registerApp(Constants.WX_APP_ID);
    }

    /**
     * Shares a picture held in memory.
     */
    public void sharePicByWx(Bitmap bitmap, int scene) {
        if (bitmap == null) {
            ToastUtils.showCenter("图片获取失败");
            return;
        }
        send(new WXImageObject(bitmap), bitmap, scene);
    }

    /**
     * Shares a picture file.
     */
    public void sharePicByWx(String imagePath, int scene) {
        File file = imagePath == null ? null : new File(imagePath);
        if (file == null || !file.isFile()) {
            ToastUtils.showCenter("图片获取失败");
            return;
        }
        WXImageObject imageObject = new WXImageObject();
        // From Android N on, another app can't read a plain file path. So when the installed
        // WeChat reports a new enough API level, the file is offered as a content uri with read
        // access granted to the WeChat package. Otherwise the absolute path is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && api.getWXAppSupportAPI() >= FILE_PROVIDER_SUPPORT_API) {
            Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
            context.grantUriPermission(WECHAT_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageObject.setImagePath(uri.toString());
        } else {
            imageObject.setImagePath(file.getAbsolutePath());
        }
        // The thumbnail is decoded from the file separately; if decoding yields null, send goes on
        // without thumbData.
        send(imageObject, decodeThumb(imagePath), scene);
    }

    /**
     * Decodes a picture file at about the thumbnail's size.
     */
    private static Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the picture's dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample size doubles while both halved sides would still be at least 150. A 1200x900
        // picture stops at 4 (300x225), because 8 would give 150x112, with the height under 150.
        // If the bounds can't be read, the sides are negative and the sample stays 1.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void send(WXImageObject imageObject, Bitmap thumbSource, int scene) {
        if (!api.isWXAppInstalled()) {
            ToastUtils.showCenter("您还未安装微信客户端");
            return;
        }
        WXMediaMessage message = new WXMediaMessage(imageObject);
        if (thumbSource != null) {
            // The thumbnail is always scaled to exactly 150x150, so a picture that isn't square is
            // stretched rather than cropped.
            Bitmap thumb = Bitmap.createScaledBitmap(thumbSource, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes each request's transaction tag distinct.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        // Any scene value other than 1, including 0, goes to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // false means the request could not be handed to WeChat.
        if (!api.sendReq(req)) {
            ToastUtils.showCenter("分享失败");
        }
    }
}
