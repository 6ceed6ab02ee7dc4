package com.dorratec.unicorn.tool;

import android.content.Context;
import android.widget.ImageView;

import com.dorratec.unicorn.global.GlideApp;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader of the goods detail pages: loads each image URL through GlideApp.
 */
public class MyGlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        GlideApp.with(context).load(path).into(imageView);
    }
}
