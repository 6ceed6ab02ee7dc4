// Stand-in for the youth Banner 1.x page transformers (only the 2.x rewrite is served).
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Ways a banner's pages move as they slide.
 */
public class Transformer {

    private static final float MIN_SCALE = 0.85f;

    /** Pages slide and shrink as they leave the centre. */
    public static final ViewPager.PageTransformer ZoomOutSlide = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    };
}
