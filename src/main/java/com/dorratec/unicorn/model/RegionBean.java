/*
 * Maps one region and its nested sub-regions from the server's JSON through Gson. arrayFromData
 * parses a JSON array text into a list, and Gson fills childList recursively with RegionBean
 * objects.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One region of the agent regions (AgentRegionList), with its sub-regions.
 */
public class RegionBean {

    @SerializedName("regionId")
    private int regionId;
    @SerializedName("name")
    private String name;
    @SerializedName("hasChild")
    private boolean hasChild;
    /**
     * Stays null when the JSON carries no childList key; hasChild is a separate flag read from the
     * JSON, not derived from this list.
     */
    @SerializedName("childList")
    private List<RegionBean> childList;
    /*** 可申请代理 */
    @SerializedName("apply")
    private boolean apply;

    public static List<RegionBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<RegionBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getRegionId() {
        return regionId;
    }

    public String getName() {
        return name;
    }

    public boolean hasChild() {
        return hasChild;
    }

    public List<RegionBean> getChildList() {
        return childList;
    }

    public boolean isApply() {
        return apply;
    }
}
