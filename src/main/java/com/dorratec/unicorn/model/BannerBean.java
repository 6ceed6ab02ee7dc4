/*
 * Holds one banner entry parsed from JSON with Gson, where each field is filled from the key named
 * in its @SerializedName annotation. The two static factories turn a JSON string into one bean or
 * into a list of them. Getters and setters only copy values; nothing is checked or derived.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BannerBean {

    /**
     * Name
     * Type
     * Title
     * Modul
     * ImgURl
     * Link
     */

    @SerializedName("name")
    private String name;
    /**
     * type is a primitive int, so a JSON object with no "type" key leaves it at 0 rather than
     * null.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("title")
    private String title;
    @SerializedName("modul")
    private String modul;
    @SerializedName("imgURl")
    private String imgURl;
    @SerializedName("link")
    private String link;

    public static BannerBean objectFromData(String str) {

        return new Gson().fromJson(str, BannerBean.class);
    }

    public static List<BannerBean> arrayFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic ArrayList<BannerBean> type at
        // runtime. This lets Gson build BannerBean elements rather than generic maps.
        Type listType = new TypeToken<ArrayList<BannerBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getModul() {
        return modul;
    }

    public void setModul(String modul) {
        this.modul = modul;
    }

    public String getImgURl() {
        return imgURl;
    }

    public void setImgURl(String imgURl) {
        this.imgURl = imgURl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
