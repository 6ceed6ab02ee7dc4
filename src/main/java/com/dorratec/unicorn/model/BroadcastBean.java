/*
 * Models one broadcast message parsed from JSON by Gson and turns it into an HTML-marked string
 * for display. getContent picks its output by type: 0 builds a highlighted nickname, the
 * description and a highlighted amount, and 1 passes the description through. Any other type value
 * yields an empty string.
 */
package com.dorratec.unicorn.model;

import com.dorratec.unicorn.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BroadcastBean {
    /**
     * Type
     * Desc
     * Nick
     * Money
     * Timemsg
     * Url
     */

    @SerializedName("type")
    private int type;
    @SerializedName("desc")
    private String desc;
    @SerializedName("nick")
    private String nick;
    @SerializedName("money")
    private String money;
    @SerializedName("timemsg")
    private String timemsg;
    @SerializedName("url")
    private String url;

    public static BroadcastBean objectFromData(String str) {

        return new Gson().fromJson(str, BroadcastBean.class);
    }

    public static List<BroadcastBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<BroadcastBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * For type 0, with desc " won " and money "5", the result is a red font tag around the nick as
     * returned by StringUtils.hideKeyword(nick, 4), then " won ", then a red "¥5". A null desc or
     * money is concatenated as the text "null".
     */
    public String getContent() {
        // Starting from "" means a type other than 0 or 1 returns an empty string rather than
        // null.
        String content = "";
        if(type == 0){
            content = "<font color='#FF0000'>" + StringUtils.hideKeyword(nick, 4) + "</font>" + desc + "<font color='#FF0000'>¥"+money+"</font>";
        }else if(type == 1){
            content = desc;
        }
        return content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoney() {
        return money;
    }

    public void setTimemsg(String timemsg) {
        this.timemsg = timemsg;
    }

    public String getTimemsg() {
        return timemsg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
