package com.dorratec.unicorn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloading and shrinking pictures.
 */
public class BitmapUtils {

    private static final int MAX_BYTES = 200 * 1024;

    /**
     * Downloads a picture. Blocks, so it must run off the main thread.
     *
     * @return the picture, null when it cannot be fetched or decoded
     */
    public static Bitmap getBitmapByUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Shrinks a picture until its encoded form takes at most 200 KB: first by lowering the
     * quality (JPEG, WEBP), then by halving its size.
     *
     * @return the shrunk picture, decoded from the encoded bytes
     */
    public static Bitmap compressTo200(Bitmap bitmap, Bitmap.CompressFormat format) {
        Bitmap current = bitmap;
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        current.compress(format, quality, out);
        while (out.size() > MAX_BYTES) {
            if (format != Bitmap.CompressFormat.PNG && quality > 40) {
                quality -= 10;
            } else if (current.getWidth() > 1 && current.getHeight() > 1) {
                current = Bitmap.createScaledBitmap(current, current.getWidth() / 2, current.getHeight() / 2, true);
            } else {
                break;
            }
            out.reset();
            current.compress(format, quality, out);
        }
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
