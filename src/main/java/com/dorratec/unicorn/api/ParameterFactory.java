/*
 * Builds the form map for ApiService posts: c names the command, t is the app flag (default
 * "yfa"), and d is a JSON object of business parameters. Create it with c, or with t and c, add
 * values with putParam, then call getParamMap.
 */
package com.dorratec.unicorn.api;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务参数封装
 */

public class ParameterFactory {

    /**
     * c
     * 接口标志
     */
    private String c;

    /**
     * t
     * APP标志 每个APP一个
     */
    private String t = "yfa";

    /**
     * d
     * 传递业务参数
     */
    private JSONObject d;

    /**
     * c and d stay null here, so setD must be called before putParam or getParamMap, which call d
     * directly.
     */
    public ParameterFactory() {
        //提供默认无参构造方法
    }

    public ParameterFactory(String c) {
        this.c = c;
        d = new JSONObject();
    }

    public ParameterFactory(String t , String c){
        this.t = t;
        this.c = c;
        d = new JSONObject();
    }

    public void putParam(String key, Object obj) {
        try {
            // putOpt skips a null key or value, and a repeated key overwrites the earlier value.
            d.putOpt(key, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put("c", c);
        map.put("t", t);
        // An empty JSONObject prints as "{}", whose length is 2, so d is sent only after at least
        // one parameter was put; {"a":1} has length 7 and is sent.
        if (d.toString().length() > 2)
            map.put("d", d.toString());
        Log.d(String.format("请求参数[%s]  ", c), new Gson().toJson(map));
        return map;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public JSONObject getD() {
        return d;
    }

    public void setD(JSONObject d) {
        this.d = d;
    }
}
