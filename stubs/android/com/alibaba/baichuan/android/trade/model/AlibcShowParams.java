// Stand-in for the Alibaba Baichuan trade SDK's AlibcShowParams (not served by any registry).
package com.alibaba.baichuan.android.trade.model;

/**
 * How a trade page is shown: where it opens, and whether a back-link is added. The stand-in
 * opens every page with a view intent, so it keeps neither.
 */
public class AlibcShowParams {

    public AlibcShowParams(OpenType openType, boolean backLink) {
    }
}
