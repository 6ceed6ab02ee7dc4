package com.dorratec.unicorn.tool;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Reads the clipboard so that copied text can be offered as a search. Text that has been offered
 * once is not offered again until something else is copied.
 */
public class ClipUtils {

    /** The clipboard text last handed out by getClipData. */
    private static String lastOffered;

    /**
     * @return true when the clipboard holds text that has not been offered yet
     */
    public static boolean isClipStatus(Context context) {
        String text = readClip(context);
        return !TextUtils.isEmpty(text) && !text.equals(lastOffered);
    }

    /**
     * @return the clipboard text (trimmed, "" when there is none); it counts as offered from now on
     */
    public static String getClipData(Context context) {
        String text = readClip(context);
        if (text == null) {
            return "";
        }
        lastOffered = text;
        return text;
    }

    private static String readClip(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString().trim();
    }
}
