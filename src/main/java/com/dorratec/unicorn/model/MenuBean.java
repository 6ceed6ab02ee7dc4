package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One menu entry of the server's menu settings (the "value" of a GetSysCfgListApp2 item).
 * myType tells the mine tab's group: 0 tools, 1 orders, others the wallet.
 */
public class MenuBean {

    @SerializedName("name")
    private String name;
    /*** 图标 url */
    @SerializedName("icon")
    private String icon;
    /*** menu key or web url */
    @SerializedName("url")
    private String url;
    /*** "1" is a web link */
    @SerializedName("type")
    private String type;
    @SerializedName("myType")
    private int myType;
    @SerializedName("remark")
    private String remark;

    public static MenuBean objectFromData(String str) {

        return new Gson().fromJson(str, MenuBean.class);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public int getMyType() {
        return myType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
