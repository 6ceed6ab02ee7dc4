/*
 * Holds the signed-in user's profile, parsed by objectFromData from a JSON object through Gson.
 * Each field is filled from the key named in its SerializedName, and the getters only read these
 * values.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's profile (GetSession).
 */
public class UserInfo {

    @SerializedName("account")
    private String account;
    @SerializedName("phone")
    private String phone;
    @SerializedName("nick")
    private String nick;
    /*** 0 女, 1 男 */
    @SerializedName("sex")
    private int sex;
    /*** 用户编号 */
    @SerializedName("number")
    private String number;
    /*** 推荐人邀请码 */
    @SerializedName("invitation")
    private String invitation;
    @SerializedName("experience")
    private double experience;
    /*** 余额 */
    @SerializedName("amount")
    private double amount;
    /*** 已设置支付密码 */
    @SerializedName("payPassword")
    private boolean payPassword;
    /*** 已淘宝授权 */
    @SerializedName("aliBaiChuan")
    private boolean aliBaiChuan;

    /**
     * Returns null for a null text and throws JsonSyntaxException on malformed JSON; keys missing
     * from the object leave strings null, numbers 0 and flags false.
     */
    public static UserInfo objectFromData(String str) {

        return new Gson().fromJson(str, UserInfo.class);
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }

    public String getNick() {
        return nick;
    }

    public int getSex() {
        return sex;
    }

    public String getNumber() {
        return number;
    }

    public String getInvitation() {
        return invitation;
    }

    public double getExperience() {
        return experience;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * False also results when the payPassword key is absent from the JSON, not only when no
     * password is set.
     */
    public boolean isPayPassword() {
        return payPassword;
    }

    public boolean isAliBaiChuan() {
        return aliBaiChuan;
    }
}
