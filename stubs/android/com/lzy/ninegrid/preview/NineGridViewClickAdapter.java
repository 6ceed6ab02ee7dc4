// Stand-in for the lzy NineGridView library's NineGridViewClickAdapter (not served by any
// registry): a tap opens the full-size picture with a view intent.
package com.lzy.ninegrid.preview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.ninegrid.ImageInfo;

import java.util.List;

/**
 * The pictures of a nine-grid and what a tap on one does.
 */
public class NineGridViewClickAdapter {

    private final List<ImageInfo> imageInfo;

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        this.imageInfo = imageInfo;
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    /**
     * Opens the full-size picture at index.
     */
    public void onImageItemClick(Context context, int index) {
        String url = imageInfo.get(index).getBigImageUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("NineGridView", "no app can open " + url);
        }
    }
}
