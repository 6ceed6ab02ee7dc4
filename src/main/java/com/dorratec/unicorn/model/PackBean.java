/*
 * Describes a tree of named packs parsed by Gson, in which each node's childList holds further
 * PackBean nodes to any depth. The static factories parse either a single root or a list of roots
 * from a JSON string.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PackBean {

    @SerializedName("pack")
    private String pack;
    @SerializedName("name")
    private String name;
    /**
     * This field is recursive: Gson builds nested children with the same mapping. A node without a
     * childList key keeps null rather than an empty list.
     */
    @SerializedName("childList")
    private List<PackBean> childList;

    public static PackBean objectFromData(String str) {

        return new Gson().fromJson(str, PackBean.class);
    }

    public static List<PackBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<PackBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PackBean> getChildList() {
        return childList;
    }

    public void setChildList(List<PackBean> childList) {
        this.childList = childList;
    }

}
