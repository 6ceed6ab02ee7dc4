/*
 * Represents one row of a fund detail list. Gson maps the JSON keys remark, value, dtt and balance
 * onto title, money, time and balance. itemType, month and moneyColor have no @SerializedName, so
 * Gson fills them only from keys with exactly those names. The three-argument constructor builds a
 * row from just a title, item type and month, leaving money at 0.0 and time and balance null.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FundDetailBean {

    @SerializedName("remark")
    private String title;
    @SerializedName("value")
    private double money;
    @SerializedName("dtt")
    private String time;
    @SerializedName("balance")
    private String balance;
    private int itemType;
    private String month;
    private String moneyColor;

    /**
     * Declared explicitly, because declaring the three-argument constructor removes the implicit
     * default one.
     */
    public FundDetailBean() {
    }

    public FundDetailBean(String title, int itemType, String month) {
        this.title = title;
        this.itemType = itemType;
        this.month = month;
    }

    public static FundDetailBean objectFromData(String str) {

        return new Gson().fromJson(str, FundDetailBean.class);
    }

    public static List<FundDetailBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<FundDetailBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMoneyColor() {
        return moneyColor;
    }

    public void setMoneyColor(String moneyColor) {
        this.moneyColor = moneyColor;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
