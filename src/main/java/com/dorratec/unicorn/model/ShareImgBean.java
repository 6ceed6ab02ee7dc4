/*
 * Maps a JSON object holding a QR-code URL and a list of image entries onto Java fields through
 * Gson, using the key names given in the @SerializedName annotations.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShareImgBean {

    @SerializedName("qrCodeUrl")
    private String qrCodeUrl;
    /**
     * The JSON key starts with a capital I, and the annotation keeps that exact spelling so Gson
     * fills this list.
     */
    @SerializedName("ImgUrls")
    private List<ImgUrlsBean> ImgUrls;

    /**
     * Builds a new Gson on each call and parses str into a fresh instance; malformed JSON makes
     * Gson throw an exception.
     */
    public static ShareImgBean objectFromData(String str) {

        return new Gson().fromJson(str, ShareImgBean.class);
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public List<ImgUrlsBean> getImgUrls() {
        return ImgUrls;
    }

    public void setImgUrls(List<ImgUrlsBean> ImgUrls) {
        this.ImgUrls = ImgUrls;
    }


    public static class ImgUrlsBean {

        @SerializedName("backimg")
        private String backimg;
        @SerializedName("backurl")
        private String backurl;

        public String getBackimg() {
            return backimg;
        }

        public void setBackimg(String backimg) {
            this.backimg = backimg;
        }

        public String getBackurl() {
            return backurl;
        }

        public void setBackurl(String backurl) {
            this.backurl = backurl;
        }

    }
}
