/*
 * Maps one withdrawal record from JSON through Gson. arrayFromData parses a JSON array text into a
 * list, and the TypeToken keeps the element type so that each entry becomes a WithdrawRecordBean.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One withdrawal of the user (ExtractList).
 */
public class WithdrawRecordBean {

    @SerializedName("amount")
    private String amount;
    @SerializedName("time")
    private String time;
    /*** 状态名称 */
    @SerializedName("status")
    private String status;
    /*** 状态码 */
    @SerializedName("type")
    private int type;

    public static List<WithdrawRecordBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<WithdrawRecordBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }
}
