/*
 * Carries one message of the user's message box, read by Gson and exposed through getters only.
 * objectFromData parses a single message object and arrayFromData parses a JSON array of them,
 * both with the same key mapping.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One message of the user's message box (MessageGetList, MessageGetContent).
 */
public class MessageBean {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("time")
    private String time;
    /*** 消息类型 */
    @SerializedName("type")
    private String type;
    @SerializedName("content")
    private String content;

    /**
     * Gson maps the object's keys onto the fields; a null or empty string returns null.
     */
    public static MessageBean objectFromData(String str) {

        return new Gson().fromJson(str, MessageBean.class);
    }

    /**
     * The anonymous TypeToken subclass gives Gson the element type ArrayList<MessageBean>, which a
     * plain class literal cannot express.
     */
    public static List<MessageBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<MessageBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
