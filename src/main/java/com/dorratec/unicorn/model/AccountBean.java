package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One account of the user's account group (GetMemberList), for switching accounts.
 * selected is local state: the account that is logged in now.
 */
public class AccountBean implements Serializable {

    @SerializedName("account")
    private String account;
    @SerializedName("nick")
    private String nick;
    /*** 等级名称 */
    @SerializedName("role")
    private String role;
    /*** 头像 url */
    @SerializedName("icon")
    private String icon;
    /*** 微信 unionid, used to log in as this account */
    @SerializedName("unionid")
    private String unionid;
    private boolean selected;

    public static List<AccountBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<AccountBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getAccount() {
        return account;
    }

    public String getNick() {
        return nick;
    }

    public String getRole() {
        return role;
    }

    public String getIcon() {
        return icon;
    }

    public String getUnionid() {
        return unionid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
