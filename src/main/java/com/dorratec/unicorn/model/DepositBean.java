/*
 * Carries one deposit of the user, filled by Gson from the answer's JSON and read back only
 * through getters; arrayFromData turns the JSON array into a list of these beans.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One deposit of the user (DepositList).
 */
public class DepositBean {

    /*** 押金 id */
    @SerializedName("gid")
    private String gid;
    /*** 押金类型, e.g. "合伙人押金" */
    @SerializedName("type")
    private String type;
    @SerializedName("amount")
    private double amount;
    /*** 状态码 */
    @SerializedName("state")
    private int state;
    /*** 状态名称 */
    @SerializedName("statusName")
    private String statusName;

    /**
     * The anonymous TypeToken subclass gives Gson the element type; a null or empty string returns
     * null rather than an empty list.
     */
    public static List<DepositBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<DepositBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getGid() {
        return gid;
    }

    public String getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * A missing state key leaves 0, just as a missing amount leaves 0.0.
     */
    public int getState() {
        return state;
    }

    public String getStatusName() {
        return statusName;
    }
}
