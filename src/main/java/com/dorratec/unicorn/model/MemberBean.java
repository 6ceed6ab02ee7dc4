/*
 * Carries one team member as Gson reads it from a list answer, with getters only; arrayFromData
 * turns the JSON array into a list of these beans.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One member of the user's team (TeamList, TeamList_C, TeamList_D).
 */
public class MemberBean {

    /*** 账号 */
    @SerializedName("title")
    private String title;
    @SerializedName("nick")
    private String nick;
    /*** 头像 url */
    @SerializedName("photo")
    private String photo;
    /*** 注册时间 */
    @SerializedName("time")
    private String time;
    /*** 订单数 */
    @SerializedName("num")
    private String num;
    /*** 下级人数 */
    @SerializedName("childNum")
    private String childNum;

    /**
     * An anonymous TypeToken subclass gives Gson the element type; a null or empty string returns
     * null rather than an empty list.
     */
    public static List<MemberBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<MemberBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getTitle() {
        return title;
    }

    public String getNick() {
        return nick;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTime() {
        return time;
    }

    /**
     * num and childNum are strings as the JSON gives them, so a caller that needs a count must
     * parse them. A missing key gives null, not 0.
     */
    public String getNum() {
        return num;
    }

    public String getChildNum() {
        return childNum;
    }
}
