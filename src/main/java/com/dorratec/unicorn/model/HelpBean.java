/*
 * Carries one help entry as a title and content pair, filled by Gson and read only through
 * getters.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One help text (DescriptionList); content is the text or a page url.
 */
public class HelpBean {

    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;

    /**
     * Returns null for a null or empty string; a missing key leaves its field null.
     */
    public static List<HelpBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<HelpBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
