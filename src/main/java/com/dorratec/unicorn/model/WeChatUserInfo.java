/*
 * Holds a WeChat user's profile, parsed by objectFromData from a JSON object through Gson. It
 * implements Serializable so an instance can go through Java serialization, such as in a Bundle.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The WeChat user of a WeChat log-in (GetWechatUser).
 */
public class WeChatUserInfo implements Serializable {

    @SerializedName("openId")
    private String openId;
    @SerializedName("unionid")
    private String unionid;
    @SerializedName("nickName")
    private String nickName;
    /**
     * Sex is a String here, unlike the int sex of UserInfo, so its value is kept as the JSON gives
     * it.
     */
    @SerializedName("sex")
    private String sex;
    @SerializedName("headImgUrl")
    private String headImgUrl;

    public static WeChatUserInfo objectFromData(String str) {

        return new Gson().fromJson(str, WeChatUserInfo.class);
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSex() {
        return sex;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }
}
