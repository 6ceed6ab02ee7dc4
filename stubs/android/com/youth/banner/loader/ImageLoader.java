// Stand-in for the youth Banner 1.x ImageLoader base (only the 2.x rewrite is served).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts one banner image into its view; the app supplies the loading.
 */
public abstract class ImageLoader {

    /**
     * @param path one entry of the list given to Banner.setImages
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
