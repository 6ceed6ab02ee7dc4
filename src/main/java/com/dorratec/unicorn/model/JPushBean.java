package com.dorratec.unicorn.model;

import com.google.gson.annotations.SerializedName;

/**
 * The extras of a push notification. myKey is a web url, or the id of the goods to open.
 */
public class JPushBean {

    @SerializedName("myKey")
    private String myKey;

    public String getMyKey() {
        return myKey;
    }
}
