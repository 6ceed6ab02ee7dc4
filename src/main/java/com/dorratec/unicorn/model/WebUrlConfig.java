/*
 * Holds five string settings with a getter and setter for each; nothing is checked or parsed, and
 * every field stays null until it is set.
 */
package com.dorratec.unicorn.model;

public class WebUrlConfig {

    private String homeVideoUrl;
    private String makeMoneyUrl;
    /**
     * These two are stored just like the URL fields beside them, as plain strings with no format
     * check.
     */
    private String myCustomer;
    private String packList;
    private String redPacketUrl;

    public String getPackList() {
        return packList;
    }

    public void setPackList(String packList) {
        this.packList = packList;
    }

    public String getMyCustomer() {
        return myCustomer;
    }

    public void setMyCustomer(String myCustomer) {
        this.myCustomer = myCustomer;
    }

    public String getMakeMoneyUrl() {
        return makeMoneyUrl;
    }

    public void setMakeMoneyUrl(String makeMoneyUrl) {
        this.makeMoneyUrl = makeMoneyUrl;
    }

    public String getHomeVideoUrl() {
        return homeVideoUrl;
    }

    public void setHomeVideoUrl(String homeVideoUrl) {
        this.homeVideoUrl = homeVideoUrl;
    }

    public String getRedPacketUrl() {
        return redPacketUrl;
    }

    public void setRedPacketUrl(String redPacketUrl) {
        this.redPacketUrl = redPacketUrl;
    }
}
