/*
 * Carries one estimated order of a team member, filled by Gson from the server's JSON and read
 * back only through getters, since no setters exist; arrayFromData turns the JSON array of an
 * answer into a list of these beans.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One estimated order of a team member (EstimateOrderList).
 */
public class ChildOrderBean {

    @SerializedName("orderNumber")
    private String orderNumber;
    /*** 下单时间 */
    @SerializedName("orderTime")
    private String orderTime;
    /*** 结算时间 */
    @SerializedName("closeTime")
    private String closeTime;
    /*** 预估收益 */
    @SerializedName("estimate")
    private double estimate;
    /*** 订单状态 */
    @SerializedName("status")
    private String status;

    /**
     * Gson needs the full generic type, so an anonymous TypeToken subclass captures
     * ArrayList<ChildOrderBean>; a null or empty string yields null instead of an empty list.
     */
    public static List<ChildOrderBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<ChildOrderBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public double getEstimate() {
        return estimate;
    }

    public String getStatus() {
        return status;
    }
}
