/*
 * Maps one order record from the server's JSON onto fields through Gson's SerializedName keys.
 * arrayFromData turns a JSON array text into a list of these, and the getters only read the parsed
 * values back, since nothing sets them after parsing.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One order of the user on a shopping platform.
 */
public class OrderBean {

    /*** 商品名称 */
    @SerializedName("title")
    private String title;
    @SerializedName("pictureUrl")
    private String pictureUrl;
    /*** TaoBao, Tmall, JDCOM or Pdd */
    @SerializedName("origin")
    private String origin;
    @SerializedName("totalPrice")
    private double totalPrice;
    /*** 实付金额 */
    @SerializedName("payAmount")
    private double payAmount;
    /*** 件数 */
    @SerializedName("num")
    private String num;
    @SerializedName("orderNumber")
    private String orderNumber;
    @SerializedName("orderTime")
    private String orderTime;
    @SerializedName("status")
    private String status;
    /*** 结算时间 */
    @SerializedName("closeTime")
    private String closeTime;

    /**
     * Malformed JSON makes Gson throw a JsonSyntaxException rather than return, and a null text
     * gives null rather than an empty list.
     */
    public static List<OrderBean> arrayFromData(String str) {

        // The anonymous TypeToken subclass keeps the element type ArrayList<OrderBean> at run
        // time, so Gson builds OrderBean objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<OrderBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getTitle() {
        return title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getOrigin() {
        return origin;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public String getNum() {
        return num;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getStatus() {
        return status;
    }

    public String getCloseTime() {
        return closeTime;
    }
}
