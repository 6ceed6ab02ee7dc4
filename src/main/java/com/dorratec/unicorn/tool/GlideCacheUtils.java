/*
 * Reports how much disk space Glide's photo cache folder takes, as text. getCacheSize sums file
 * lengths recursively through sizeOf, and formatSize picks KB, MB or GB.
 */
package com.dorratec.unicorn.tool;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

/**
 * Size of Glide's image cache on disk, for the settings screen.
 */
public class GlideCacheUtils {

    private static final GlideCacheUtils INSTANCE = new GlideCacheUtils();

    private GlideCacheUtils() {
    }

    public static GlideCacheUtils getInstance() {
        return INSTANCE;
    }

    /**
     * @return the size of the disk cache as text, e.g. "0.00KB", "1.25MB"
     */
    public String getCacheSize(Context context) {
        File dir = Glide.getPhotoCacheDir(context);
        return formatSize(dir == null ? 0L : sizeOf(dir));
    }

    /**
     * A folder's size is the sum of its children's sizes. listFiles returns null for an unreadable
     * or missing folder, which then counts as 0 bytes.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * A unit is used only while the value stays below 1024 of it: 1,310,720 bytes is 1280 KB,
     * which is not under 1024, so the result is 1.25MB.
     */
    private static String formatSize(long bytes) {
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.CHINA, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.CHINA, "%.2fMB", mb);
        }
        return String.format(Locale.CHINA, "%.2fGB", mb / 1024.0);
    }
}
