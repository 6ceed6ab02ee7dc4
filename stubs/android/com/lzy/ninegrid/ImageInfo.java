// Stand-in for the lzy NineGridView library's ImageInfo (com.lzy.ninegrid, not served by any
// registry).
package com.lzy.ninegrid;

/**
 * One picture of a nine-grid: the small image shown in the grid and the full-size one opened
 * on a tap.
 */
public class ImageInfo {

    private String thumbnailUrl;
    private String bigImageUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }
}
