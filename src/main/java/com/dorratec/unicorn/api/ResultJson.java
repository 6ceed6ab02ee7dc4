/*
 * The Gson model of a server reply: S is the status, M the message, D a payload of any type and H
 * a flag. objectFromData and toJsonString convert with the shared PerfectGson instance, and the
 * accessors read the parsed fields.
 */
package com.dorratec.unicorn.api;

import com.dorratec.unicorn.common.PerfectGson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

/**
 * 返回结果封装
 */

public class ResultJson {


    public static ResultJson objectFromData(String str) throws JsonSyntaxException {
        return PerfectGson.getGson().fromJson(str, ResultJson.class);
    }

    /**
     * Serializes the argument, not this instance.
     */
    public String toJsonString(ResultJson resultJson) {
        return PerfectGson.getGson().toJson(resultJson);
    }

    /**
     * 请求Code码
     * 1:成功
     * -81:重新登录
     * 0:系统异常
     * 其他：返回错误信息
     */
    @SerializedName("S")
    private int s;
    /**
     * 请求提示信息
     */
    @SerializedName("M")
    private String m;

    /**
     * 请求返回结果
     * 可能是单个对象、
     * 可能是数组、
     * 可能是字符串、
     * 也可能是服务的简单类型如 int、boolean等
     * 需要根据情况具体返回
     */
    @SerializedName("D")
    private Object d;

    @SerializedName("H")
    private boolean h;


    /*** 判断此次请求是否成功 */
    public boolean isSuccess() {
        // A side effect: status 0 replaces the message with a fixed text. The method is true only
        // for a positive status, so -81 and every other negative status count as failures.
        if (s == 0)
            m = "系统异常";

        return s > 0;
    }

    /*** 服务器请求请求状态码 */
    public int getCode() {
        return s;
    }

    /*** 服务器请求请求的消息提示信息 */
    public String getMsg() {
        return m;
    }

    /*** 服务器请求返回的数据数据 */
    public String getData() {
        // The cast works only when D was a JSON string; Gson reads a JSON object into a map and a
        // number into a Double, and either one makes this cast throw.
        return (String) d;
    }

    /*** 服务器请求返回的Json格式的数据 */
    public String getDataJson() {
        // Writes D back out as JSON so callers can parse it into a concrete type; a string payload
        // comes back quoted.
        return PerfectGson.getGson().toJson(d);
    }



    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public Object getD() {
        return d;
    }

    public void setD(Object d) {
        this.d = d;
    }

    public boolean isH() {
        return h;
    }

    public void setH(boolean h) {
        this.h = h;
    }
}
