package com.dorratec.unicorn.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDescBean {
    private static final String TAG = "GoodsDescBean";

    /**
     * Both fields start as "" rather than null, so getTxt on an image entry returns an empty
     * string, not null.
     */
    private String txt = "";
    private String imageUrl = "";

    /**
     * Declared to throw JSONException, but every exception inside is caught. Failures therefore
     * show up only as a shorter list and a debug log line.
     */
    public static List<GoodsDescBean> arrayFromData(String str) throws JSONException {
        List<GoodsDescBean> goodsDescBeans = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONArray ret = jsonObject.getJSONArray("ret");
            // ret must be non-empty: getString(0) on an empty array throws, which lands in the
            // catch and returns an empty list.
            if (ret.getString(0).contains("SUCCESS")) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject wdescContent = data.getJSONObject("wdescContent");
                JSONArray pages = wdescContent.getJSONArray("pages");
                if (pages.length() > 0) {
                    for (int i = 0; i < pages.length(); i++) {
                        // Pages that do not end in "</img>" add nothing to the list.
                        if (pages.getString(i).endsWith("</img>")) {
                            // take the text from the second "img" up to the end of "jpg" as the image host and path
                            int start = pages.optString(i).indexOf("img", 2);
                            // For "<img>imgA/b.jpg</img>", start is 5 because starting at 2 skips the
                            // tag's own "img", jpgIndex is 12, and substring(5, 15) keeps "imgA/b.jpg". A
                            // page with no "jpg" (a png, say) keeps everything up to "</img>".
                            int jpgIndex = pages.optString(i).indexOf("jpg");
                            GoodsDescBean goodsDescBean = new GoodsDescBean();
                            // If indexOf found no "img" after index 2, start is -1 and substring
                            // throws. The exception is caught below, and the entries already added
                            // are kept.
                            String url = "https://" + pages.optString(i).substring(start, jpgIndex < 0 ? pages.optString(i).length() - 6 : jpgIndex + 3);
                            goodsDescBean.setImageUrl(url);
                            goodsDescBeans.add(goodsDescBean);
                        }
                    }
                } else {
                    if (pages.length() > 0) {
                        for (int i = 0; i < pages.length(); i++) {
                            GoodsDescBean goodsDescBean = new GoodsDescBean();
                            goodsDescBean.setTxt(pages.optString(i));
                            goodsDescBeans.add(goodsDescBean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catching Exception rather than only JSONException also covers the index errors that
            // substring can throw.
            Log.d(TAG, "arrayFromData: " + e.getMessage());
        }
        return goodsDescBeans;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
