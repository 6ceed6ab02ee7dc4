package com.dorratec.unicorn.tool;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A small file cache of strings and JSON arrays under the app's cache folder, one file per key.
 * An entry may be given a lifetime in seconds; once it has passed the entry reads as absent.
 */
public class ACache {

    private static final String DIR_NAME = "ACache";
    /** Written before the value: the time in ms after which the entry is stale, 0 for never. */
    private static final char SEPARATOR = '\n';

    private static ACache instance;

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /**
     * The app-wide cache; every caller shares the same store.
     */
    public static synchronized ACache get(Context context) {
        if (instance == null) {
            instance = new ACache(new File(context.getApplicationContext().getCacheDir(), DIR_NAME));
        }
        return instance;
    }

    /**
     * 保存字符串，不过期
     */
    public void put(String key, String value) {
        write(key, value, 0L);
    }

    /**
     * 保存字符串，saveTime 秒后过期
     */
    public void put(String key, String value, int saveTime) {
        write(key, value, System.currentTimeMillis() + saveTime * 1000L);
    }

    /**
     * 保存 JSONArray，不过期
     */
    public void put(String key, JSONArray value) {
        write(key, value.toString(), 0L);
    }

    /**
     * @return the cached string, or null when absent or expired
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        String content;
        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
            } finally {
                in.close();
            }
            content = new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
        int sep = content.indexOf(SEPARATOR);
        if (sep < 0) {
            file.delete();
            return null;
        }
        long deadline;
        try {
            deadline = Long.parseLong(content.substring(0, sep));
        } catch (NumberFormatException e) {
            file.delete();
            return null;
        }
        if (deadline != 0L && System.currentTimeMillis() > deadline) {
            file.delete();
            return null;
        }
        return content.substring(sep + 1);
    }

    /**
     * @return the cached array, or null when absent, expired or not a JSON array
     */
    public JSONArray getAsJSONArray(String key) {
        String value = getAsString(key);
        if (value == null) {
            return null;
        }
        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 清空全部缓存
     */
    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    private synchronized void write(String key, String value, long deadline) {
        if (value == null) {
            fileOf(key).delete();
            return;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(fileOf(key));
            try {
                out.write((deadline + String.valueOf(SEPARATOR) + value).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File fileOf(String key) {
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }
}
