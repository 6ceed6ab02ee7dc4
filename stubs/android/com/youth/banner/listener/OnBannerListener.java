// Stand-in for the youth Banner 1.x OnBannerListener (only the 2.x rewrite is served).
package com.youth.banner.listener;

/**
 * Told which image of a banner was tapped.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
