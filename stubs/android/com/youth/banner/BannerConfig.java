// Stand-in for the youth Banner 1.x BannerConfig (only the 2.x rewrite is served).
package com.youth.banner;

/**
 * Banner styles and indicator places.
 */
public class BannerConfig {
    /** Style: a dot for each image. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator gravity: centred. */
    public static final int CENTER = 6;
}
