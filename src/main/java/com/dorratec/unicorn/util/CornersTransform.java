/*
 * Glide bitmap transformation that centre-crops a picture to the requested output size and then
 * rounds its corners by a pixel radius fixed at construction from 5dp and the screen density.
 * equals, hashCode and updateDiskCacheKey all derive from the same ID string and radius. Because
 * of that, Glide treats two instances with the same pixel radius as one transformation in its
 * memory and disk caches.
 */
package com.dorratec.unicorn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation for goods pictures: crops the picture to the target's size from its centre
 * and rounds its corners (5dp).
 */
public class CornersTransform extends BitmapTransformation {

    private static final String ID = "com.dorratec.unicorn.util.CornersTransform";
    private static final float RADIUS_DP = 5f;

    private final int radius;

    public CornersTransform(Context context) {
        // On a density-3 screen 5dp gives a radius of 15 px; on density 1.5 it gives 7.5, which
        // rounds to 8.
        radius = Math.round(RADIUS_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping comes first so the rounded corners fall on the edges of the bitmap actually
        // returned; rounding before cropping would leave them cut off outside the kept area.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornersTransform && ((CornersTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // The radius goes in as its 4 big-endian bytes, so disk cache keys differ between screens
        // whose densities give different radii.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
